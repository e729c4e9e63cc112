/*
 * Uploads one file as a multipart POST together with fkid, userid, uploadtype, module, device id
 * and devType "1". It reports the outcome to a Handler as a Message. The message's what field is
 * 10000 when the HTTP status is 200 and header.retStatus is 0, 10003 on a connect timeout, and
 * 10001 for the other checked failures. Its obj field is the response body, or null when none was
 * read. Each failure is logged through CrashLogger, and the client's connection manager is shut
 * down in every case before the message is sent.
 */
package com.ixlavik.intelligenceportal.net;

import android.os.Handler;
import android.os.Message;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.CrashLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传线程
 *
 */
public class FileUploadThread extends Thread {

    private final String url;
    private final String filePath;
    private final String userId;
    private final String uploadType;
    private final Handler handler;
    private final String fkId;
    private final String module;

    public FileUploadThread(Handler handler, String url, String filePath, String fkId, String userId, String uploadType, String module) {
        super();
        this.handler = handler;
        this.url = url;
        this.filePath = filePath;
        this.fkId = fkId;
        this.userId = userId;
        this.uploadType = uploadType;
        this.module = module;
    }

    @Override
    public void run() {
        // The thread was created without a Runnable, so Thread.run does nothing here.
        super.run();
        HttpResponse response;
        String strResult = null;
        // The file size is used only in log text; File.length returns 0 for a missing file, and
        // the upload then fails later.
        long entityLength = 0;
        int reqCode = 0;
        HttpClient client = null;
        try {
            File file = new File(filePath);
            entityLength = file.length();
            HttpPost httppost = new HttpPost(url);
            File fileBody = new File(filePath);
            FileBody bin = new FileBody(fileBody);
            // Only fkid is encoded explicitly as UTF-8; the other text parts use the
            // single-argument StringBody constructor and its default charset.
            StringBody StringBody = new StringBody(fkId, Charset.forName("UTF-8"));
            StringBody userIDBody = new StringBody(userId);
            StringBody uploadTypeBody = new StringBody(uploadType);
            StringBody moduleBody = new StringBody(module);
            StringBody devIdBody = new StringBody(IpApplication.getInstance().getCurrentDeviceId());
            StringBody devTypeBody = new StringBody("1");

            MultipartEntity reqEntity = new MultipartEntity();
            // The file is always sent under the part name "image", whatever its type.
            reqEntity.addPart("image", bin);
            reqEntity.addPart("fkid", StringBody);
            reqEntity.addPart("userid", userIDBody);
            reqEntity.addPart("uploadtype", uploadTypeBody);
            reqEntity.addPart("module", moduleBody);
            reqEntity.addPart("devId", devIdBody);
            reqEntity.addPart("devType", devTypeBody);
            httppost.setEntity(reqEntity);

            client = new DefaultHttpClient();
            // Both connecting and waiting for data are limited to 20000 ms.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            // client is declared as HttpClient, so the instanceof test is true for any non-null
            // client and the instrumented execute path is the one taken.
            if(!(client instanceof HttpClient)) {
                response = client.execute(httppost);
            } else {
                response = HttpInstrumentation.execute((HttpClient)client, httppost);
            }
            // Only a 200 response has its body read. Any other status leaves strResult null and
            // reports 10001.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(response.getEntity());
                System.out.println("strResult = " + strResult);
                // The body must be JSON with a "header" object. If it is missing or malformed, a
                // JSONException gives 10001, while strResult still holds the raw body.
                JSONObject jsonHeader = JSONObjectInstrumentation.init(strResult).getJSONObject("header");
                // optInt returns 0 for a missing retStatus, so a header without that field counts
                // as success.
                final int retStatus = jsonHeader.optInt("retStatus");
                if (retStatus == 0) {
                    CrashLogger.appendInfoLog("FILEUPLOAD SUCCESS",
                            FileUploadThread.class, "Update load File MODULEmoduleTYPE:" + filePath + "URL:" + url + "FILE SIZE:" + entityLength);
                    reqCode = 10000;// 上传成功
                } else {
                    Exception e = new Exception("retStatus ERROR retStatus:" + retStatus);
                    CrashLogger.saveExceptionToFile(e,
                            FileUploadThread.class, "Image upload error JSONError MODULE:" + module + " FILEPATH:" + filePath + " URL:" + url + "FILE SIZE:" + entityLength);

                    reqCode = 10001;// 上传失败
                }
            } else {
                Exception e = new Exception("HTTP STATUAS CODE ERROR STATUSCODE:" + response.getStatusLine().getStatusCode());
                CrashLogger.saveExceptionToFile(e,
                        FileUploadThread.class, "Image upload error JSONError MODULE:" + module + " FILEPATH:" + filePath + " URL:" + url + "FILE SIZE:" + entityLength);
                reqCode = 10001;// 上传失败
            }
        } catch (final JSONException e) {
            CrashLogger.saveExceptionToFile(e,
                    FileUploadThread.class, "Image upload error JSONError MODULE:" + module + " FILEPATH:" + filePath + " URL:" + url + "FILE SIZE:" + entityLength);
            reqCode = 10001;// 上传失败
            e.printStackTrace();
        } catch (final ClientProtocolException e) {
            CrashLogger.saveExceptionToFile(e,
                    FileUploadThread.class, "Image upload error JSONError MODULE:" + module + " FILEPATH:" + filePath + " URL:" + url + "FILE SIZE:" + entityLength);
            reqCode = 10001;// 上传失败
            e.printStackTrace();
        } catch (final ConnectTimeoutException e) {
            CrashLogger.saveExceptionToFile(e,
                    FileUploadThread.class, "Image upload error JSONError MODULE:" + module + " FILEPATH:" + filePath + " URL:" + url + "FILE SIZE:" + entityLength);
            reqCode = 10003;// 连接超时
            e.printStackTrace();
        } catch (final IOException e) {
            CrashLogger.saveExceptionToFile(e,
                    FileUploadThread.class, "Image upload error JSONError MODULE:" + module + " FILEPATH:" + filePath + " URL:" + url + "FILE SIZE:" + entityLength);
            reqCode = 10001;// 上传失败
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        handler.obtainMessage(reqCode);
        // On HTTP 200, obj holds the body even when retStatus is non-zero or the JSON failed to
        // parse, so a receiver should check what before it uses obj.
        Message msg = new Message();
        msg.what = reqCode;
        msg.obj = strResult;
        handler.sendMessage(msg);
    }
}
