/*
 * Runs each network or local request on a background executor through a one-shot AsyncTask and
 * delivers the outcome as an android.os.Message obtained from the caller's Handler, with the
 * request code as the message's what. A RestClient picks the executor from an operation string and
 * stores the newest task in a public field. RequestTask.executeRequest works in two stages. First
 * it performs a GET with Apache HttpClient, a multipart upload, a POST over HttpURLConnection, or
 * a call to ReservationRequestDispatcher, and leaves the payload in the shared fields result and
 * resultMessage. Then a switch on the request code either sends that message itself, after a
 * possible cache update, or hands the payload and a decrypted copy of the request body to
 * BasePaserMessageUtil.parse.
 */
package com.ixlavik.intelligenceportal.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.callback.RequestCallback;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.BaseParseResponse1;
import com.ixlavik.intelligenceportal.model.BasePaserMessageUtil;
import com.ixlavik.intelligenceportal.model.VoiceTrafficeImage;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CacheUtils;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal.utils.GzipUtils;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.net.NetLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request gets a new RequestTask, because an AsyncTask can be executed only once; the inner
 * task class reads this client's dataType and dbOperator.
 */
@SuppressLint("NewApi")
public class RestClient {
	/**
	 * Holds only the most recently started task, so a second request on the same client replaces
	 * the reference to the first.
	 */
	public RequestTask task;
	public final Context            context;
	boolean cacheEnabled=true;
    /**
     * Passed to the cache marker and to BasePaserMessageUtil.parse; the value 4 turns off the
     * cache update in the default branch of executeRequest. It is 0 when the one-argument
     * constructor is used.
     */
    int dataType;
	/**
	 * Serves every DBOPERATE task of this client; its dispatch result becomes the message object.
	 */
	private final ReservationRequestDispatcher dbOperator;

	public RestClient(Context context) {
		this.context         =   context;
		dbOperator           =   new ReservationRequestDispatcher(context);
	}
	public RestClient(Context context,int dataType) {
		this.context         =   context;
		this.dataType        =   dataType;
		dbOperator           =   new ReservationRequestDispatcher(context);
	}
	/**
	 * Always uses request code 508, so the POST branch streams the response into a file and the
	 * message carries that file's path. Any operation other than GET or POST builds the task
	 * without running it, but the callback still receives it.
	 */
	public final void sendDownloadRequest(Handler handler, String url, String operation, String str,RequestCallback mRequestCallback){
		try {
			task   =  new RequestTask(508, handler, url, context, str, (byte) 0);
			if (operation.equalsIgnoreCase("GET")) {
				// executeOnExecutor exists only from API level 11; older platforms fall back to
				// execute.
				if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							RequestMethod.GET);
				else
					task.execute(RequestMethod.GET);
			} else if (operation.equalsIgnoreCase("POST")) {
				if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							RequestMethod.POST);
				else
					task.execute(RequestMethod.POST);
			}
			// Gives the caller a handle to the running task; this is skipped when an exception was
			// thrown before this point.
			if (mRequestCallback!=null) {
				mRequestCallback.getControlcurrentThread(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * msg becomes the request code and decides timeouts, decoding and parsing in executeRequest.
     * GET and POST run on the shared async executor, while DBOPERATE and POST_UPLOADFILE go to the
     * db executor. An unknown operation starts nothing, and exceptions are only printed.
     */
    public final void sendRequest(int msg, Handler handler, String url, String operation, String str,
    		RequestCallback mRequestCallback) {
    	try {
    		NetLogger.logInfo("RestClient","start request:"+url);
			NetLogger.logInfo("RestClient","request data:"+str);
			task   =  new RequestTask(msg, handler, url, context, str);
			ExecutorPools.trimAsyncQueue();
			if (operation.equalsIgnoreCase("GET")) {
				if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(ExecutorPools.asyncTaskExecutor,
							RequestMethod.GET);
				else
					task.execute(RequestMethod.GET);
			} else if (operation.equalsIgnoreCase("POST")) {
				if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(ExecutorPools.asyncTaskExecutor,
							RequestMethod.POST);
				else
					task.execute(RequestMethod.POST);
			} else if (operation.equalsIgnoreCase("DBOPERATE")){
            	if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(ExecutorPools.dbExecutor,
					RequestMethod.DBOPERATE);
                else
                    task.execute(RequestMethod.DBOPERATE);
            } else if (operation.equalsIgnoreCase("POST_UPLOADFILE")){
            	if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(ExecutorPools.dbExecutor,
					RequestMethod.POST_UPLOAD);
                else
                    task.execute(RequestMethod.POST_UPLOAD);
            }
            if (mRequestCallback!=null) {
                mRequestCallback.getControlcurrentThread(task);
                }
            } catch (Exception e) {
               e.printStackTrace();
        }
    }

	/**
	 * Uses the map constructor so the task's params reach ReservationRequestDispatcher.dispatch;
	 * unlike sendRequest, this method has no try/catch, so an exception from execution reaches the
	 * caller.
	 */
	public final void sendDbOperation(int msg, Handler handler, String url,
			Map<String, Object> params) {
		task   =  new RequestTask(msg, handler, url, context,params);
		if (Build.VERSION.SDK_INT >= 11) {
			ExecutorPools.getDbQueueSize();
		    task.executeOnExecutor(ExecutorPools.dbExecutor,
				    RequestMethod.DBOPERATE);
		} else
			task.execute(RequestMethod.DBOPERATE);
	}

    public enum RequestMethod{
        GET,POST,DBOPERATE,POST_UPLOAD;
    }
    /**
     * The work and the message delivery both happen in doInBackground through Message.sendToTarget
     * or the parser, so nothing is left for onPostExecute to do.
     */
    public final class RequestTask extends AsyncTask<RequestMethod, Void, Message> {

        private HttpURLConnection connection;
        private final int           requestCode;
        private String url          = "";
        private final Handler       handler;
        private final Context       context;
        private String requestBody;
        private String urlPrefix;
        /**
         * Copied into arg1 for request codes 8888, 99, 330 and 8002; it is 0 unless set elsewhere.
         */
        private int msgArg;
        /**
         * Filled only in the POST branch from the request header; every other path puts null under
         * the userid key of the bundle.
         */
        private String userId;

        private Map<String, Object> params;
        /**
         * Stays null when no branch built a message, for example a GET with code 8888 that gets a
         * non-200 reply; the default branch then sends nothing and returns null.
         */
        private Message resultMessage;

        public RequestTask(int requestCode,Handler mHandler,String url,Context context,String str) {
        	this.handler       =  mHandler;
        	this.context       =  context;
        	this.requestCode   =  requestCode;
        	this.url   	   	   =  url;
        	this.requestBody   =  str;
        }
        /**
         * The byte argument only selects this overload; apart from the explicit msgArg reset, it
         * matches the String constructor.
         */
        public RequestTask(int requestCode,Handler mHandler,String url,Context context,String str,byte b) {
        	this.handler   = mHandler;
        	this.context   = context;
        	this.requestCode=requestCode;
        	this.url       =  url;
        	this.requestBody   =  str;
        	msgArg=0;
        }

		/**
		 * requestBody stays null here, so this constructor suits DBOPERATE and POST_UPLOAD, which
		 * read params instead.
		 */
		public RequestTask(int msg, Handler handler, String url,
				Context context, Map<String, Object> params) {
			this.handler   =  handler;
        	this.context   =  context;
        	this.requestCode   =  msg;
        	this.url   	   =  url;
        	this.requestBody   =  null;
        	this.params=params;
		}
        /**
         * Decoded response text shared by both switches; GET, upload and database paths never
         * assign it, so it is null there.
         */
        Object result=null;
        @Override
        protected final Message doInBackground(RequestMethod... requestMethod) {
            return executeRequest(requestMethod);
        }

        /**
         * Runs the request with the given method and hands the result to the handler.
         *
         * @param requestMethod GET, POST, DBOPERATE or POST_UPLOAD
         * @return the message built for the handler
         */
        @SuppressWarnings("deprecation")
		private Message executeRequest(RequestMethod... requestMethod) {

			// Keeps the original URL, because code 2304 overwrites the url field with the request
			// body in the GET branch.
			String urlTemp = url;
			String str = "";
			InputStream is;
			boolean cache=false;

			// A malformed or null URL leaves nURL null without error; only the POST branch uses
			// it.
			URL nURL = null;
			try {
				nURL = new URL(urlTemp);
			} catch (MalformedURLException e1) {
			}
			
			switch (requestMethod[0]) {

			case GET: {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// A 5000 ms socket read timeout applies to every GET.
					httpClient.getParams().setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT, 5000);
					// For code 2304 the request body is the URL to fetch, and the reply text is
					// the message object.
					if (requestCode == 2304) {
						url = requestBody;
					}
					HttpGet httpGet = new HttpGet(url);

					HttpResponse execute = httpClient.execute(httpGet);
					// 返回码
					int responseCode = execute.getStatusLine().getStatusCode();

					if (requestCode == 8888) {
						if (responseCode == 200) {
							String content = EntityUtils.toString(execute
									.getEntity());
							// Extracts the text between the first '(' and the next ')': the reply
							// cb({"a":1}) becomes {"a":1} before JSON parsing.
							content = content.split("\\(")[1];
							content = content.split("\\)")[0];
							try {
								JSONObject object2 = new JSONObject(content);

								resultMessage = handler.obtainMessage(
										requestCode, msgArg, 0, object2);
							} catch (JSONException e) {
								e.printStackTrace();
								resultMessage = handler.obtainMessage(
										requestCode, msgArg, 0, null);
							}
						}
					} else if (requestCode == 2304) {
						if (responseCode == 200) {
							String content = EntityUtils.toString(execute
									.getEntity());
							resultMessage = handler.obtainMessage(requestCode,
									content);
						} else {
							resultMessage = handler.obtainMessage(requestCode,
									null);
						}
					} else if (responseCode == 200) {
						byte[] retData = EntityUtils.toByteArray(execute
								.getEntity());
						Bitmap bm = BitmapFactory.decodeByteArray(retData,
								0, retData.length);
						VoiceTrafficeImage voiceTrafficeImage = new VoiceTrafficeImage();
						voiceTrafficeImage.setB(bm);
						voiceTrafficeImage.setUrl(urlPrefix != null ? urlPrefix + url : url);
						resultMessage = handler.obtainMessage(requestCode,
								voiceTrafficeImage);
					}
				} catch (Exception e) {
					// A network or parse failure still yields a message with a null object, and
					// the finally block shuts down the per-request client in every case.
					resultMessage = handler.obtainMessage(requestCode, null);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				}

				break;
			
			case POST_UPLOAD: {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// Concatenating with "" turns a missing key into the text "null", so a map
					// without "module" sends the part value "null"; only fkid falls back to an
					// empty string.
					String filepath = params.get("filepath") + "";
					File file = new File(filepath);
					long lenght = file.length();
					HttpPost request = new HttpPost(url);
					// 参数传递
					String fkid = "";
					if (params.containsKey("fkid")) {
						fkid = params.get("fkid") + "";
					} else {
						fkid = "";
					}
					String fromuserid = params.get("userid") + "";
					String uploadtype = params.get("uploadtype") + "";
					String module = params.get("module") + "";
					FileBody bin = new FileBody(new File(filepath));
					StringBody sfkid = new StringBody(fkid,
							Charset.forName("UTF-8"));
					StringBody sfromuserid = new StringBody(fromuserid);
					StringBody suploadtype = new StringBody(uploadtype);
					StringBody smodule = new StringBody(module);
					MultipartEntity reqEntity = new MultipartEntity();
					reqEntity.addPart("image", bin);
					reqEntity.addPart("fkid", sfkid);
					reqEntity.addPart("userid", sfromuserid);
					reqEntity.addPart("uploadtype", suploadtype);
					reqEntity.addPart("module", smodule);
					request.setEntity(reqEntity);

					// Uploads use 20 s connect and read timeouts.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse response = httpClient.execute(request);
					// A 200 body must parse as JSON or the catch replaces it with a null message;
					// the raw text, not the JSON, is sent.
					if (response.getStatusLine().getStatusCode() == 200) {
						str = EntityUtils.toString(response.getEntity());
						JSONObject json = new JSONObject(str);
						int status = json.getJSONObject("header").optInt(
								"retStatus");
						resultMessage = handler.obtainMessage(requestCode, str);
					} else {
						resultMessage = handler
								.obtainMessage(requestCode, null);
					}
				} catch (Exception e) {
					resultMessage = handler.obtainMessage(requestCode, null);
					e.printStackTrace();
				 } finally {
					httpClient.getConnectionManager().shutdown();
				}
				}
				// obtainMessage returns a message on every upload path, so uploads are delivered
				// and returned here and never reach the second switch.
				if (resultMessage != null) {
					Bundle data = new Bundle();
					data.putString("userid", userId);
					data.putBoolean("fromcache", false);
					resultMessage.setData(data);
					resultMessage.sendToTarget();
					return resultMessage;
				}
				break;
			case POST:
				if (url != null) {
					try {
						// The scheme test on the original URL picks HTTPS, which also gets
						// Apache's strict hostname verifier.
						if (urlTemp.startsWith("https")) {
							connection   =  (HttpsURLConnection) nURL.openConnection();
							((HttpsURLConnection) connection).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
						} else {
							connection   =  (HttpURLConnection) nURL.openConnection();
						}
						connection.setDoOutput(true);
						connection.setDoInput(true);
						connection.setRequestMethod("POST");
						connection.setUseCaches(false);
						
						// Timeouts in milliseconds by request code: 20 s, 50 s, 15 s, or 10 s by
						// default. The checks below override the default afterwards, so 2942 ends
						// at 30 s.
						if ((requestCode==1024)||(requestCode==103)||(requestCode==501)) {
							connection.setConnectTimeout(20000);
							connection.setReadTimeout(20000);
						}
						else if ((requestCode==105)||(requestCode==112)||(requestCode==2904)) {
							connection.setConnectTimeout(50000); 
							connection.setReadTimeout(50000); 
						} 
						else if(requestCode==2901){
							 
							connection.setConnectTimeout(15000);
							connection.setReadTimeout(15000); 
						}
						else {
							connection.setConnectTimeout(10000);
							connection.setReadTimeout(10000); 
						}	
						if(requestCode==2942){
							connection.setConnectTimeout(30000);
							connection.setReadTimeout(30000); 
						}
						// The configured values count seconds, so "12" gives 12000 ms. A
						// non-numeric value throws from parseInt and takes the exception path.
						if(requestCode==2302){
							String interval =IpApplication.getInstance().getNetConfig("barCodeResultTimerInterval");
							int time = 7;
							if (interval != null && !interval.equals("")) {
								time = Integer.parseInt(interval);
							}
							connection.setConnectTimeout(time*1000);
							connection.setReadTimeout(time*1000); 
						}
						if(requestCode==2919){
							String interval =IpApplication.getInstance().getNetConfig("qrcodeOvertime");
							int time = 4;
							if (interval != null && !interval.equals("")) {
								time = Integer.parseInt(interval);
							}
							connection.setConnectTimeout(time*1000);
							connection.setReadTimeout(time*1000);
						}
						connection.setInstanceFollowRedirects(true);
						// The header says UTF-8 to match the bytes written below.
						connection.setRequestProperty("Content-type",
								"text/html;charset=UTF-8");
						connection.connect(); 
						DataOutputStream outputStream = new DataOutputStream(
								connection.getOutputStream());
						if(null!=requestBody){
							LogUtil.debug("in",requestBody);
							// Re-reading the UTF-8 bytes as ISO-8859-1 gives one char per byte,
							// and writeBytes keeps each char's low byte, so the exact UTF-8 bytes
							// go out: "é" becomes 0xC3 0xA9.
							outputStream.writeBytes(new String(requestBody.getBytes("UTF-8"),"ISO-8859-1"));
						}  

						outputStream.flush();
						outputStream.close();
						is = connection.getInputStream();
						// Reads header.userId from the JSON request body and decrypts it; any
						// failure leaves userId null without affecting the response.
						try{
							JSONObject object2 = new JSONObject(requestBody);
							String ss = object2.optString("header");
							JSONObject jsonobject = new JSONObject(ss);
							userId=NetEncryptUtil.decryptString2(jsonobject.optString("userId"));
						}catch(Exception e) {
						}
						// These codes expect an image body and decode the stream directly, without
						// checking the response code.
						if (requestCode == 80) {
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, bit);
						}
						else if(requestCode == 99){
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, msgArg, 0,bit);
						}
						else if (requestCode == 100) {
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, bit);
						}
						else if (requestCode == 330) {
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, msgArg, 0,bit);
						}
						else if (requestCode == 660) {
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, bit);
						}
						else if (requestCode == 8002) {
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, msgArg, 0,bit);
						}
						
						else if (requestCode == 508) {
							
							// The directory is created and passed to CacheUtils.deleteRecursively
							// before the new file is written. The name uses the current time in
							// milliseconds.
							File sdDir   = new File(AppFileUtils.getIxlavikDir()+"/cebx");
							sdDir.mkdirs();
				        	CacheUtils.deleteRecursively(sdDir);
							String name = System.currentTimeMillis()+".cebx";
							OutputStream fos = null;
							boolean saved = false;
							try {
								fos = new FileOutputStream(AppFileUtils.getIxlavikDir()+"/cebx/"+name);
								int n;
								byte[] buf = new byte[2048];
								while ((n = is.read(buf)) != -1) {
									fos.write(buf, 0, n);
								}
								fos.flush();
								fos.close();
								saved = true;
							} catch (Exception e) {
								e.printStackTrace();								
							}finally{
							    if (fos != null) {
							        try {
							            fos.close();
							        } catch (Exception closeError) {
							        }
							    }
							    // Runs in finally, so a message is always built; it carries the
							    // full file path only when the copy finished, and otherwise null.
							    resultMessage = handler.obtainMessage(requestCode, saved ? sdDir.getAbsolutePath()+"/"+name : null);
							}
						}
						else if (requestCode == 121) {
							Bitmap bit = BitmapFactory.decodeStream(is);
							resultMessage = handler.obtainMessage(requestCode, bit);
						} else {
							// Only a 200 reply is read; any other code leaves result null, so the
							// message object is null. Lines are joined without separators.
							if (connection.getResponseCode() == HttpStatus.SC_OK) {
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(is, "UTF-8"));
								String line = reader.readLine();
								StringBuilder builder = new StringBuilder();
								while (null != line) {
									builder.append(line);
									line = reader.readLine();
								}
							

								String resultJson = builder.toString();
								// Code 2942 keeps the reply as received; every other code is
								// decrypted with NetEncryptUtil.decrypt2 first.
								if (requestCode==2942) {
									result=resultJson;
								} else {
								
									NetLogger.logInfo("RestClient","start encrypt:"+url);
									result=NetEncryptUtil.decrypt2(builder.toString().trim()).toString();
								}
								try {
									// Except for 8000, 2804 and 157, a data_type_cache marker is
									// written into the reply's body object, creating it if absent:
									// {"header":{}} becomes
									// {"header":{},"body":{"data_type_cache":…}}. Because cache is
									// always false here, the marker reflects only dataType.
									if (requestCode != 8000
											&& requestCode != 2804
											&& requestCode != 157) {
										JSONObject body = new JSONObject((String)result);
										if (body.optJSONObject("body") != null) {
											body.getJSONObject("body")
													.put(
															"data_type_cache",
															BaseParseResponse1
																	.getDataType(
																			cache,
																			dataType));
										} else {
											JSONObject jsonObject = new JSONObject();
											jsonObject
													.put(
															"data_type_cache",
															BaseParseResponse1
																	.getDataType(
																			cache,
																			dataType));
											body.put("body", jsonObject);
										}
										result = body.toString();
									}
								} catch (Exception e) {
									CrashLogger.saveExceptionToFile(e, RestClient.class, "--networkerror" + "--" +"jsonparseerror"+"--"
											+"requesttype:" + requestCode );
								}
							}
							// If the marker step fails, the decrypted text is still sent without
							// it.
							resultMessage   =   handler.obtainMessage(requestCode, result);

						}
					} catch (Exception e) {
						NetLogger.logInfo("RestClient","Exception---"+requestCode);
				     CrashLogger.saveExceptionToFile(e, RestClient.class, "--networkerror"+"--" +"requesttype: " + requestCode +
								 " || "
								+ requestBody
									+" result:"+result+e.getMessage());
						e.printStackTrace();
						// For 2942, the request body's "body" field is decrypted as on success and
						// passed to the parser, and the method returns here. resultMessage may still
						// be null at this point.
						if (requestCode == 2942) {
							String subrequest = null;
							try {
								JSONObject object2 = new JSONObject(requestBody);
								subrequest = CipherUtil.decrypt(object2.get("body").toString(), AppConstants.storagePath);
							} catch (JSONException e2) {
								CrashLogger.saveExceptionToFile(e2, RestClient.class, " parse to class json error reqest:"+requestCode);
								e2.printStackTrace();
							}
							 BasePaserMessageUtil pasre = new BasePaserMessageUtil();
							  pasre.parse(requestCode, result, handler, context, url,dataType, true,
									  subrequest, cache,userId);
							return resultMessage;
							
						} else {
							// Other codes carry whatever result held when the failure happened,
							// usually null, and continue to the second switch.
							resultMessage = handler.obtainMessage(requestCode,	result);
						}
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				} else {
					// A null url skips the connection entirely and yields a null object.
					resultMessage = handler.obtainMessage(requestCode, result);
				}
				break;

			case DBOPERATE:
				// Runs the local operation synchronously on this worker thread; for a task from
				// the String constructor, params is null here.
				resultMessage = handler.obtainMessage(requestCode, dbOperator
						.dispatch(requestCode, params));
				Bundle dbData = new Bundle();
				dbData.putString("userid", userId);
				dbData.putBoolean("fromcache", false);
				resultMessage.setData(dbData);
				resultMessage.sendToTarget();
				return resultMessage;

			default:
				resultMessage = handler
						.obtainMessage(requestCode, result);

			}
			// Decides delivery by request code. The listed codes go to the parser with a
			// NetEncryptUtil-decrypted request body. The codes 2804, 2940, 2973 and 8000 are
			// gunzipped and use a CipherUtil-decrypted body. All other codes are sent here, after
			// an optional cache update.
			switch (requestCode) {

			case 1: case 2: case 3: case 4: case 5:
			case 9: case 10:
			case 12: case 13: case 14: case 15: case 16: case 17: case 18:
			case 20: case 21: case 22: case 23: case 24: case 25:
			case 32: case 33:
			case 106: case 107: case 108: case 109: case 110: case 111:
			case 118: case 119:
			case 122: case 123: case 124: case 125:
			case 127: case 128: case 129: case 130:
			case 133: case 134: case 135: case 136: case 137: case 138: case 139: case 140: case 141:
			case 144: case 145: case 146:
			case 151: case 152: case 153:
			case 275: case 276: case 277: case 278: case 279: case 280:
			case 288: case 289: case 290:
			case 294: case 295:
			case 305: case 306:
			case 512: case 513: case 514:
			case 1500: case 1501: case 1502: case 1503: case 1504:
			case 2600: case 2601: case 2602: case 2603: case 2604: case 2605: case 2606: case 2607: case 2608: case 2609:
			case 2612: case 2613:
			case 2622: case 2623: case 2624: case 2625: case 2626: case 2627: case 2628: case 2629: case 2630:
			case 2700: case 2701:
			case 2808: case 2809: case 2810: case 2811: case 2812: case 2813:
			case 2820: case 2821:
			case 2914: case 2915: case 2916: case 2917:
			case 2922: case 2923: case 2924:
			case 2927: case 2928: case 2929: case 2930:
			case 2937: case 2938:
			case 2943: case 2944:
			case 2946: case 2947:
			case 2955: case 2956:
			case 2982: case 2983:
			case 4097: case 4098: case 4099: case 4100: case 4101: case 4102: case 4103: case 4104: case 4105:
			case 4112: case 4113: case 4114:
			case 4352: case 4353:
			case 7777: case 7778: case 7779:
			case 100001: case 100002:
			case 1000000: case 1000001: case 1000002: case 1000003: case 1000004: case 1000005:
			case 7: case 49: case 66: case 103: case 156: case 220: case 308: case 509: case 800:
			case 1024: case 2048: case 2703: case 2903: case 2908: case 2933: case 2949: case 2952:
			case 2960: case 4131: case 65539: case 1000008:
				// The message is returned without sendToTarget here; parse receives the handler
				// instead. A request body without a JSON body field still parses, with null as the
				// decrypted body.
				try {
					String decryptRequestBody;
					try {
						decryptRequestBody = NetEncryptUtil.decrypt2(new JSONObject(requestBody).get("body").toString()).toString();
					} catch (JSONException e) {
						CrashLogger.saveExceptionToFile(e, RestClient.class, " parse to class json error reqest:"+requestCode);
						e.printStackTrace();
						decryptRequestBody = null;
					}
					BasePaserMessageUtil pasre = new BasePaserMessageUtil();
					pasre.parse(requestCode, result, handler, context, url,dataType, true,
							decryptRequestBody, cache,userId);
					return resultMessage;
				} catch (Exception e) {
					e.printStackTrace();
	            	resultMessage = handler.obtainMessage(requestCode, null);
				}
				break;
			// The break leads to the CipherUtil parsing path after this switch.
			case 2942:
				break;
			// A null reply is delivered directly as a null message with the same bundle used
			// elsewhere; otherwise the reply is gunzipped and parsed with the flag false.
			case 2804: {
				if (result == null) {
					resultMessage = handler.obtainMessage(requestCode, null);
					Bundle data = new Bundle();
					data.putString("userid", userId);
					data.putBoolean("fromcache", false);
					resultMessage.setData(data);
					resultMessage.sendToTarget();
					return resultMessage;
				}
				String convertedResult = GzipUtils.decompressGzip(result.toString());
				String subrequest;
				try {
					subrequest = CipherUtil.decrypt(new JSONObject(requestBody).get("body").toString(),
							AppConstants.storagePath);
				} catch (JSONException e) {
					CrashLogger.saveExceptionToFile(e, RestClient.class, " parse to class json error reqest:"+requestCode);
					e.printStackTrace();
					subrequest = null;
				}
				BasePaserMessageUtil pasre = new BasePaserMessageUtil();
				pasre.parse(requestCode, convertedResult, handler, context, url,dataType, false,
						subrequest, cache,userId);
				return resultMessage;
			}
			// Decompression is skipped when result is null, and the parser gets null in that case.
			case 2940:
			case 2973:
			case 8000: {
				String subrequest;
				try {
					subrequest = CipherUtil.decrypt(new JSONObject(requestBody).get("body").toString(),
							AppConstants.storagePath);
				} catch (JSONException e) {
					CrashLogger.saveExceptionToFile(e, RestClient.class, "city public bike parse json error");
					e.printStackTrace();
					subrequest = null;
				}
				String convertedResult = result != null ? GzipUtils.decompressGzip(result.toString()) : null;
				BasePaserMessageUtil pasre = new BasePaserMessageUtil();
				pasre.parse(requestCode, convertedResult, handler, context, url,dataType, true,
						subrequest, cache,userId);
				return resultMessage;
			}
			// Caching needs dataType other than 4 and a non-null reply. The cache key uses the
			// request code, url, decrypted request body and userId, and failures are only logged.
			default:if(dataType!=4) {
				if(result!=null) {
					try {
						String decryptRequestBody = NetEncryptUtil.decrypt2(new JSONObject(requestBody).get("body").toString()).toString();
						CacheManager.getInstance().createOrUpdateCache(requestCode, url,decryptRequestBody,result, null,userId);
					} catch (Exception e) {
						CrashLogger.saveExceptionToFile(e, RestClient.class, "cache update  error reqest:"+requestCode);
						e.printStackTrace();
					}
				}
			}
				// The bundle marks the data as fresh from the network (fromcache false) and
				// carries the user id taken from the request header.
				if (resultMessage != null) {
					Bundle data = new Bundle();
					data.putString("userid", userId);
					data.putBoolean("fromcache", false);
					resultMessage.setData(data);
					resultMessage.sendToTarget();
				}
				return resultMessage;
			}
			// Parse with the request body decrypted by the application key
			String subDecryptrequest;
			// Reached for code 2942 and for any listed code whose parsing threw. The returned
			// message is never sent here.
			try {
				subDecryptrequest = CipherUtil.decrypt(new JSONObject(requestBody).get("body").toString(),
						AppConstants.storagePath);
			} catch (JSONException e) {
				
				CrashLogger.saveExceptionToFile(e, RestClient.class, " parse to class json error reqest:"+requestCode);
				e.printStackTrace();
				subDecryptrequest = null;
			}

			BasePaserMessageUtil pasre = new BasePaserMessageUtil();
			pasre.parse(requestCode, result, handler, context, url,dataType, true,
					subDecryptrequest, cache,userId);
			return resultMessage;
        }

        /**
         * The message was already delivered or handed on in doInBackground, so this adds nothing
         * beyond the superclass call.
         */
        @Override
        protected final void onPostExecute(Message message) {
        	super.onPostExecute(message);
        }
    }
}
