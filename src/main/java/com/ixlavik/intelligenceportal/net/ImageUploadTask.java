/*
 * Uploads one local image file as a multipart POST on its own thread and reports the outcome to a
 * Handler. The form carries the file plus the id, user, upload type, module and device fields.
 * After the request, the retStatus in the server's JSON header decides success. A Message is sent
 * once the attempt finishes: what is 10000 on success, 10003 on a connect timeout and 10001
 * otherwise, and obj holds the response text whenever a 200 body was read. Both success and
 * failure are written through CrashLogger.
 */
package com.ixlavik.intelligenceportal.net;

import android.os.Handler;
import android.os.Message;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片的线程
 */
public class ImageUploadTask extends Thread {

	private final String	url;
	private final String	filePath;
	private final Handler	handler;
	private final String	fkId;
	private final String	userId;
	private final String	uploadType;
	private final String 	module;

	public ImageUploadTask(final Handler handler, final String url, final String filePath,
			final String fkId, final String userId, final String uploadType, final String module) {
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
		super.run();
		String responseText = null;
		HttpResponse response = null;
		// Stays 10001 unless a retStatus of 0 sets success or a connect timeout sets 10003.
		int flag = 10001;
		long fileSize = 0;
		HttpClient httpClient = new DefaultHttpClient();
		try {
		    File file = new File(filePath);
		    // Read before the request only for the log messages; a missing file gives 0 here.
		    fileSize = file.length();
			HttpPost post = new HttpPost(url);
			FileBody bin = new FileBody(new File(filePath));
			// Only fkid is encoded with an explicit UTF-8 charset; the other text parts use
			// StringBody's default.
			StringBody fkid = new StringBody(fkId, Charset.forName("UTF-8"));
			StringBody userid = new StringBody(userId);
			StringBody uploadtype = new StringBody(uploadType);
			StringBody module = new StringBody(this.module);
			StringBody deviceId = new StringBody(IpApplication.getInstance()
					.getDeviceId_2());
			StringBody devType = new StringBody("1");
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("image", bin);
			reqEntity.addPart("fkid", fkid);
			reqEntity.addPart("userid", userid);
			reqEntity.addPart("uploadtype", uploadtype);
			reqEntity.addPart("module", module);
			reqEntity.addPart("devId", deviceId);
			reqEntity.addPart("devType", devType);

			post.setEntity(reqEntity);
			// 20000 ms both to connect and to wait for socket data.
			httpClient.getParams().setParameter("http.connection.timeout", 20000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
			response = httpClient.execute(post);
			// Any status other than 200 is logged as a failure and leaves responseText null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseText = EntityUtils.toString(response.getEntity());

	            try {
	                System.out.println(response);
	                JSONObject jsonObject1 = new JSONObject(responseText);
	                JSONObject jsonObject = jsonObject1.getJSONObject("header");
	                // optInt gives 0 when retStatus is missing or not a number, so such a reply
	                // counts as success.
	                int retStatus = jsonObject.optInt("retStatus");
	                if(retStatus == 0){

	                    // The only place that sets success; it needs both HTTP 200 and retStatus
	                    // 0.
	                    flag = 10000;
	                    String em = "Update load File MODULEmoduleTYPE:"+filePath+"URL:"+this.url+"FILE SIZE:"+fileSize;
	                    CrashLogger.appendInfoLog("FILEUPLOAD SUCCESS", ImageUploadTask.class, em);

	                }else{
	                    // A non-zero retStatus keeps flag at 10001, but responseText is still sent
	                    // to the handler.
	                    String error = "retStatus ERROR retStatus:"+retStatus;
	                    Exception e = new Exception(error);
	                    String em = "Image upload error JSONError MODULE:"+this.module+" FILEPATH:"+filePath+" URL:"+this.url+"FILE SIZE:"+fileSize;
	                    CrashLogger.saveExceptionToFile(e, ImageUploadTask.class, em);
	                }
	            } catch (JSONException e) {
	                String em = "Image upload error JSONError MODULE:"+this.module+" FILEPATH:"+filePath+" URL:"+this.url+"FILE SIZE:"+fileSize;
	                CrashLogger.saveExceptionToFile(e, ImageUploadTask.class, em);
	                e.printStackTrace();
	            }

			}else{
				String error = "HTTP STATUAS CODE ERROR STATUSCODE:" + response.getStatusLine().getStatusCode();
                Exception e = new Exception(error);
			    String em = "Image upload error JSONError MODULE:"+this.module+" FILEPATH:"+filePath+" URL:"+this.url+"FILE SIZE:"+fileSize;
			    CrashLogger.saveExceptionToFile(e, ImageUploadTask.class, em);
			}

		} catch (ClientProtocolException e) {
		    String em = "Image upload error JSONError MODULE:"+this.module+" FILEPATH:"+filePath+" URL:"+this.url+"FILE SIZE:"+fileSize;
            CrashLogger.saveExceptionToFile(e, ImageUploadTask.class, em);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            String em = "Image upload error JSONError MODULE:"+this.module+" FILEPATH:"+filePath+" URL:"+this.url+"FILE SIZE:"+fileSize;
            CrashLogger.saveExceptionToFile(e, ImageUploadTask.class, em);
            e.printStackTrace();
            flag = 10003;
        } catch (IOException e) {
            String em = "Image upload error JSONError MODULE:"+this.module+" FILEPATH:"+filePath+" URL:"+this.url+"FILE SIZE:"+fileSize;
            CrashLogger.saveExceptionToFile(e, ImageUploadTask.class, em);
            e.printStackTrace();
        } finally {
            // A new client is built on each run, so its connections are released here whether the
            // upload worked or not.
            httpClient.getConnectionManager().shutdown();
        }
		handler.obtainMessage(flag);
		// A fresh Message carries the flag and the text, which may be null.
		Message msg = new Message();
        msg.what = flag;
        msg.obj = responseText;
        handler.sendMessage(msg);
	}

}
