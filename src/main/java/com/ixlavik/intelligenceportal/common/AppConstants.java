/*
 * Holds process-wide static state shared across the app: mutable strings such as the current
 * location, user id, SMS text, upload endpoints and download path; values computed once when the
 * class loads; and two helpers that read and write one ad-picture entry in the "data" shared
 * preferences file. The static finals are built during class initialisation, so
 * IpApplication.getInstance() must already return a usable instance the first time any member here
 * is touched.
 */
package com.ixlavik.intelligenceportal.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.gardetia.device.ServerKeys;

import java.io.File;

public final class AppConstants
{
  public static String urlG;
  /** The point the reverse geocoder (request 8888) is asked about. */
  public static String latitude = "";
  public static String longitude = "";
  /** The signed-in user, set at login. */
  public static String currentUserId = "";
  /** The last verification SMS read. */
  public static String smsContent = "";
  public static String urlH;
  public static final String defaultKey = CipherUtil.getKey("");
  /**
   * Filled by ConfigUpdater.loadConfigList from the "FileDownload" config key, and stays empty
   * until such a list is loaded.
   */
  public static String fileDownloadPath = "";
  public static String urlK = "";
  public static String urlL = "";
  public static String urlM = "";
  public static String urlN = "";
  public static String urlO = "";
  public static String uploadPicUrl = "http://203.0.113.40:8081/znmh_FEP/commons/uploadPicXianXia.action";
  public static String uploadUrl = "http://203.0.113.14:8080/znmh_FEP/commons/upload.action";
  /**
   * Because this field is static final, the concatenation of the net key and device id is fixed at
   * class load, and later changes to either are not reflected.
   */
  public static final String storagePath = ServerKeys.getNetKey(IpApplication.getInstance()) + IpApplication.getInstance().getDeviceId_2();
  public static final String passwordKey = Md5Util.md5("password");
  public static final String password3Key = Md5Util.md5("password3");
  public static final String password4Key = Md5Util.md5("password4");
  public static final String sessionLoginKey = Md5Util.md5("sessionloginkey");
  
  public static String getAdPicDownload(Context context)
  {
    // Mode 0 is Context.MODE_PRIVATE, and an empty string comes back when nothing has been saved.
    return context.getSharedPreferences("data", 0).getString("ad_picdownload", "");
  }
  
  public static String getFilePath(String fileName)
  {
    // Only joins the name under the ad image directory with the platform separator, with no check
    // that the name is non-empty or that the file exists.
    return AppFileUtils.adImageDir + File.separator + fileName;
  }
  
  public static void setAdPicDownload(Context context, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("data", 0).edit();
    editor.putString("ad_picdownload", value);
    // commit() writes synchronously, so the caller blocks until the value is on disk.
    editor.commit();
  }
}
