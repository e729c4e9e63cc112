/*
 * Launches a bundled HTML5 payment app for a utility bill. pay checks the callback name, builds a
 * JSON bill description and passes it to startPay, which starts the "sdmpay_shui" app through
 * AppManager. If the app is not yet available, its zip is copied from assets into private file
 * storage and unzipped, then startHtml5App retries with isUnziped set to 1. A second failure
 * therefore shows a toast instead of looping. BestPayTool is a lazily created singleton with no
 * state of its own.
 */
package com.ixlavik.intelligenceportal.activity.bestpay;

import android.content.Context;
import android.widget.Toast;

import com.galtaria.webserver.app.AppManager;
import com.ixlavik.intelligenceportal.IpApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BestPayTool
{
  private static BestPayTool sBestPayUtil;

  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static BestPayTool getInstance()
  {
    if (sBestPayUtil == null) {
      sBestPayUtil = new BestPayTool();
    }
    return sBestPayUtil;
  }

  public void pay(Context context, String SUBCODE, String BILLORGNAME, String BILLORGCODE, String BUSINESSTYPE, String SYSBILLNO, String type, int ENVIRONMENT)
  {
    // type is forwarded as the callback name; if it is null or empty, a toast is shown and no
    // payment starts.
    if ((type != null) && (!"".equals(type))) {
      String msg = "";
      // S, D and M choose the water, electricity and gas bill remarks; any other code leaves
      // REMARK empty.
      if (BUSINESSTYPE.equals("S"))
        msg = "我的南京水费帐单";
      else if (BUSINESSTYPE.equals("D"))
        msg = "我的南京电费帐单";
      else if (BUSINESSTYPE.equals("M")) {
        msg = "我的南京燃气费帐单";
      }

      // Caller values fill BARCODE (from SUBCODE), both PAYORGNAME and BILLORGNAME, BUSINESSTYPE,
      // SYSBILLNO and BILLORGCODE; the remaining fields are fixed literals.
      String paramObj = "{\"BARCODE\":\"" + SUBCODE + "\",\"NUMBERTYPE\":\"U\",\"PAYORGCODE\":\"\",\"PAYORGNAME\":\"" + BILLORGNAME + "\",\"ACCOUNTMONTH\":\"\",\"STATUS\":\"0\",\"TXNAMT\":\"\",\"BUSINESSTYPE\":\"" + BUSINESSTYPE + "\",\"NOTICEMETHOD\":\"0001\",\"NOTICETIME\":\"\",\"SYSBILLNO\":\"" + SYSBILLNO + "\",\"PROVINCECODE\":\"320000\",\"REPLACEFLAG\":\"0\",\"REMARK\":\"" + msg + "\",\"CITYCODE\":\"320100\",\"MONTHMARK\":\"0\",\"BILLORGCODE\":\"" + BILLORGCODE + "\",\"BILLORGNAME\":\"" + BILLORGNAME + "\"}";
      startPay(context, paramObj, type, ENVIRONMENT);
    } else {
      Toast.makeText(context, "参数异常", Toast.LENGTH_SHORT).show();
    }
  }

  public void startPay(Context context, String intent, String callbackName, int ENVIRONMENT)
  {
    // isUnziped starts at 0, which permits one extract-and-retry pass.
    startHtml5App(context, "sdmpay_shui", "sdmpay_shui.zip", 0, intent, callbackName, ENVIRONMENT);
  }

  private void startHtml5App(Context context, String appName, String zipName, int isUnziped, String intent, String callbackName, int ENVIRONMENT)
  {
    // The phone number comes from the application object and is passed on to the payment app.
    String tel = IpApplication.getInstance().getTelPhone();

    AppManager appManager = AppManager.newAppManager(context, appName);

    appManager.loadApp();

    if (appManager.available())
    {
      appManager.verifyMd5("e4bd53e84664f2251235cfc2fd326bd4");

      appManager.startPayApp(tel, "01", intent, callbackName, ENVIRONMENT);
      return;
    }
    // On the retry pass the app is still unavailable even after extraction, so the method stops
    // with a toast.
    if (isUnziped > 0) {
      Toast.makeText(context, "Can not found MENEFEST file.", Toast.LENGTH_SHORT).show();
      return;
    }

    // A failed copy ends the attempt silently; copyZip has already logged the exception.
    boolean copyed = copyZip(context, zipName);

    if (!copyed) {
      return;
    }
    String zipPath = context.getFileStreamPath(zipName).getAbsolutePath();
    // Only a successful unzip leads to the retry; a failed unzip ends without any message.
    boolean success = appManager.unzip(zipPath);
    appManager.loadApp();
    // Retry once after extracting the bundled app
    if (success)
      startHtml5App(context, appName, zipName, 1, intent, callbackName, ENVIRONMENT);
  }

  /**
   * Copies the asset with the given name into the app's private files directory under the same
   * name, overwriting any existing file. Returns false on an IOException.
   */
  private boolean copyZip(Context context, String fileName)
  {
    InputStream inputStream = null;
    FileOutputStream fileOutputStream = null;
    try {
      inputStream = context.getAssets().open(fileName);

      File outFile = context.getFileStreamPath(fileName);
      fileOutputStream = new FileOutputStream(outFile);
      byte[] buffer = new byte[1024];
      int bytesRead = 0;
      // read returns -1 at end of stream, which ends the loop; each chunk is written with its
      // actual length.
      while ((bytesRead = inputStream.read(buffer)) > 0) {
        fileOutputStream.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      // Both streams are closed in finally, and a close failure is only logged, so it does not
      // change the return value.
      try {
        if (inputStream != null) inputStream.close();
        if (fileOutputStream != null) fileOutputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }
}
