/*
 * Uploads a scanned ID card's images with its text fields, one task at a time. The card JSON
 * supplies the text fields and image paths. Each requested image is decoded, recompressed as JPEG
 * under a KB limit into a shared cache directory, read back and Base64-encoded. With a
 * RequestSender, each image is sent as its own request. Otherwise all three images go in one
 * URL-encoded form POST, gzipped then Base64-encoded again, and the outcome is reported to a
 * Handler as message 0 or 1 carrying JSON. A static list serializes tasks: enqueue starts one only
 * when the list is empty, and onPostExecute starts the next.
 */
package com.ixlavik.intelligenceportal.cardscan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片线程
 */
public final class CardImageUploadTask extends AsyncTask<String, Integer, String> {

	/**
	 * Divisor for the progress percentage, set in postForm to the form string's length before any
	 * byte is written.
	 */
	private long totalBytes;
	private Dialog dialog;
	private ProgressDialogHelper loadingView;
	private JSONObject cardInfo;
	private JSONObject options;
	private Context context;
	String result;
	private String idNumber;

	private String serverUrl = "";
	JSONObject resultJson = null;
	private RequestSender netClient;
	/**
	 * Scratch directory for recompressed JPEGs. It is emptied at the start of every
	 * doInBackground, so files from an earlier task do not survive.
	 */
	public static final String cacheDir = AppFileUtils.scanImageDir;
	/**
	 * Static, so it is shared by all instances; the entry at index 0 is the running or next task.
	 */
	private static List<CardImageUploadTask> taskQueue = new ArrayList<CardImageUploadTask>();

	/**
	 * 结果通过 callbackHandler 回调
	 */
	public CardImageUploadTask(Context contextActivity, String cardInfoStr,
			JSONObject optionsStr, Handler callbackHandler) {
		try {

			// Parsing comes first, so if it throws, options, context and callbackHandler stay
			// null; the failure is therefore sent through the parameter, not the field.
			cardInfo = new JSONObject(cardInfoStr);
			this.options = optionsStr;
			context = contextActivity;
			this.callbackHandler = callbackHandler;
			idNumber = IpApplication.getInstance().getIdNumber();
		} catch (Exception e) {
			callbackHandler.obtainMessage(1).sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * 直接上传服务器
	 */
	public CardImageUploadTask(Context contextActivity, String cardInfoStr,
			RequestSender httpClient) {
		// A non-null netClient selects the RequestSender branch in doInBackground and keeps the
		// dialog hidden in onPreExecute.
		this.netClient = httpClient;
		JSONObject optionsStr = new JSONObject();
		try {
			optionsStr.put("needhead", "1");
			optionsStr.put("needfrontcomplete", "1");
			optionsStr.put("needbackcomplete", "1");
			optionsStr.put("serverurl", "");
			optionsStr.put("headimgSize", 200);
			optionsStr.put("frontcompleteimgSize", 200);
			optionsStr.put("backcompleteimgSize", 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cardInfo = new JSONObject(cardInfoStr);
			this.options = optionsStr;
			context = contextActivity;
			// This Handler has no handleMessage override, so messages sent to it on this path are
			// not processed.
			this.callbackHandler = new Handler();
			idNumber = IpApplication.getInstance().getIdNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: A is enqueued on an empty list and runs at once; B is added and waits; when A
	 * finishes, onPostExecute removes A and starts B at index 0. The "POST" argument is not read
	 * by doInBackground.
	 */
	public void enqueue() {
		if (taskQueue.isEmpty()) {
			taskQueue.add(this);
			this.executeOnExecutor(ExecutorPools.asyncTaskExecutor,"POST");
		} else {
			taskQueue.add(this);
		}
	}

	/**
	 * Returns "" when the cache file cannot be created. available() is taken as the whole length
	 * of the local file, which is read in one call.
	 */
	private static String encodeImageFile(String filepath,int maxSize) {
		String result = "";
		Bitmap bitMap = BitmapFactory.decodeFile(filepath);
		String imgPath = saveCompressedBitmap(bitMap, UUID.randomUUID().toString(),maxSize);
		if(imgPath != null){
			byte[] b = null;
			try {
				InputStream in = new FileInputStream(imgPath);
				b = new byte[in.available()];
				in.read(b);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			result = Base64Util.encode(b);
		}
		return result;
	}

	/**
	 * Same as encodeImageFile, except the Base64 text is gzipped and Base64-encoded again; used
	 * only for the form-POST branch.
	 */
	private static String encodeGzipImageFile(String filepath,int maxSize) {
		String result = "";
		Bitmap bitMap = BitmapFactory.decodeFile(filepath);
		String imgPath = saveCompressedBitmap(bitMap, UUID.randomUUID().toString(),maxSize);
		if(imgPath != null){
			byte[] b = null;
			try {
				InputStream in = new FileInputStream(imgPath);
				b = new byte[in.available()];
				in.read(b);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			result = gzipBase64(Base64Util.encode(b));
		}
		return result;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String frontImgStr = "";
		String headImgStr = "";
		String backImgStr = "";
		String imagePath;
		String imageBase64;
		boolean isCommit = false;
		try {
			// Built before any image work so that the catch block can attach the error text to it;
			// the card's "id" field is renamed to "IdCardId".
			resultJson = new JSONObject();
			resultJson.put("name", cardInfo.optString("name"));
			resultJson.put("sex", cardInfo.optString("sex"));
			resultJson.put("national", cardInfo.optString("national"));
			resultJson.put("birthday", cardInfo.optString("birthday"));
			resultJson.put("address", cardInfo.optString("address"));
			resultJson.put("IdCardId", cardInfo.optString("id"));
			resultJson.put("issueauthority", cardInfo.optString("issueauthority"));
			resultJson.put("validity", cardInfo.optString("validity"));
			// Runs before encoding, so each encode call adds one fresh UUID-named file to an empty
			// directory.
			clearCacheDir();

			if("1".equals(options.optString("needbackcomplete"))) {
				int maxImageKb = options.optInt("backcompleteimgSize");
				// optInt returns 0 for a missing or non-numeric key, so 0 falls back to 200 KB.
				if(maxImageKb == 0) maxImageKb = 200;

				imagePath = cardInfo.optString("trimImagePath_back");
				if(imagePath != null && !imagePath.equals("")) {
					// Set whenever a path is present, even if encoding then yields "".
					isCommit = true;
					if(netClient != null){
						imageBase64 = encodeImageFile(imagePath,maxImageKb);
					}else{
						imageBase64 = encodeGzipImageFile(imagePath,maxImageKb);
					}
					backImgStr = imageBase64;
				}
			}

			if("1".equals(options.optString("needfrontcomplete"))) {
				int maxImageKb = options.optInt("frontcompleteimgSize");
				if(maxImageKb == 0) maxImageKb = 200;
				imagePath = cardInfo.optString("trimImagePath_front");
				if(imagePath != null && !imagePath.equals("")) {
					isCommit = true;
					if(netClient != null){
						imageBase64 = encodeImageFile(imagePath,maxImageKb);
					}else{
						imageBase64 = encodeGzipImageFile(imagePath,maxImageKb);
					}
					frontImgStr = imageBase64;
				}
			}

			if("1".equals(options.optString("needhead"))) {
				int maxImageKb = options.optInt("headimgSize");
				if(maxImageKb == 0) maxImageKb = 200;
				imagePath = cardInfo.optString("avatarPath");
				if(imagePath != null && !imagePath.equals("")) {
					isCommit = true;
					if(netClient != null){
						imageBase64 = encodeImageFile(imagePath,maxImageKb);
					}else{
						imageBase64 = encodeGzipImageFile(imagePath,maxImageKb);
					}
					headImgStr = imageBase64;
				}
			}
			// With no image path at all, the network is skipped and message 0 reports only the
			// text fields.
			if (isCommit) {
					if (netClient != null) {
						// Sends one request per non-empty image, in the order head, front, back.
						// No callback message is sent on this branch when it succeeds.
						if(headImgStr != null && !headImgStr.equals("")){
							Map<String, String> serviceParams = new HashMap<String, String>();
							serviceParams.put("funcId", String.valueOf(headImgStr));
							serviceParams.put("idNumber", ""+idNumber);
							serviceParams.put("project","cardScanning");
							netClient.sendEncryptedRequest(2321, serviceParams);
						}
						if(frontImgStr != null && !frontImgStr.equals("")){
							Map<String, String> serviceParams = new HashMap<String, String>();
							serviceParams.put("funcId", String.valueOf(frontImgStr));
							serviceParams.put("idNumber", ""+idNumber);
							serviceParams.put("project","cardScanning");
							netClient.sendEncryptedRequest(2321, serviceParams);
						}
						if(backImgStr != null && !backImgStr.equals("")){
							Map<String, String> serviceParams = new HashMap<String, String>();
							serviceParams.put("funcId", String.valueOf(backImgStr));
							serviceParams.put("idNumber", ""+idNumber);
							serviceParams.put("project","cardScanning");
							netClient.sendEncryptedRequest(2321, serviceParams);
						}

					}else{
						// The serverurl option is stored URL-encoded, so it is decoded before use.
						// Each Base64 value is URL-encoded because Base64 uses '+', '/' and '='.
						// Images that were not produced are sent as empty values.
						serverUrl = URLDecoder
								.decode(options.optString("serverurl"), "utf-8");
						String serviceParams = "cid="
								+ idNumber
								+ "&imgHeadBase64="
								+ URLEncoder.encode(headImgStr, "utf-8")
								+ "&frontImageBase64="
								+ URLEncoder.encode(frontImgStr, "utf-8")
								+ "&backImageBase64="
								+ URLEncoder.encode(backImgStr, "utf-8");
						String postStatus = postForm(serverUrl, serviceParams);

						// The server's reply text is returned as serviceCallback with message 0.
						resultJson.put("serviceCallback", String.valueOf(postStatus));
						callbackHandler.obtainMessage(0, resultJson.toString())
								.sendToTarget();
					}
			} else {
				callbackHandler.obtainMessage(0, resultJson.toString())
						.sendToTarget();
			}

		} catch (Exception e) {
			// Any failure, including an IOException rethrown by postForm, puts the exception text
			// in serviceCallback and sends message 1.
			try {
				resultJson.put("serviceCallback",""+e.getMessage());
				callbackHandler.obtainMessage(1, resultJson.toString())
						.sendToTarget();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Creates the directory if it is missing, then deletes its direct entries.
	 */
	private static void clearCacheDir() {
		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Opens the target file before the quality search, so null is returned only if the file cannot
	 * be opened. Size is measured in whole KB by integer division: 204,800 bytes gives 200 and
	 * fits a 200 limit, while 205,900 gives 201 and triggers another pass.
	 */
	private static String saveCompressedBitmap(Bitmap bmp, String cid, int maxImageKb) {
		String imgPath = cacheDir + File.separator + cid;
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(cacheDir + File.separator
						+ cid));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

		// 逐步降低 JPEG 质量，直到大小不超过 maxImageKb
		while (baos.toByteArray().length / 1024 > maxImageKb) {
			quality -= 10;
			// After the pass at quality 0, quality becomes -10; this break stops the loop even if
			// the image is still too large.
			if (quality < 0)
				break;
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Qualities tried run 100, 90, … 0. After the loop, quality holds the last step
			// tried, so if the 90 pass fits, the file below is written at 90.
		}
		// Bitmap.compress accepts only 0–100, so the -10 left by the loop's break is clamped.
		if (quality < 0)
			quality = 0;
		baos.reset();

		// The buffer served only to measure sizes. The file is written by compressing once more,
		// straight to the stream, at the chosen quality.
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgPath;
	}

	private Handler callbackHandler;

	/**
	 * Writes the body through ProgressOutputStream so onProgressUpdate can move the dialog. Reply
	 * lines are joined without separators. Exceptions are logged and rethrown to doInBackground.
	 */
	private String postForm(String url, String paramsDes) throws IOException {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream outputStream = conn.getOutputStream();
			ProgressOutputStream progressOutputStream = new ProgressOutputStream(
					outputStream, new ProgressListener() {
						@Override
						public void onProgress(long current) {
							// Example: 50,000 of 200,000 written gives 25.0, published as 25.
							float progress = ((float) current / totalBytes) * 100;
							publishProgress((int) progress);
						}
					});
			totalBytes = paramsDes.length();
			out = new PrintWriter(progressOutputStream);
			out.print(paramsDes);
			out.flush();
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
			// A cancelled task still returns the reply text, with "cancelled" appended.
			if (isCancelled()) {
				dismissDialog();
				result += "cancelled";
			}
			dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				result += ex.getMessage();
			}
		}
		return result;
	}

	/**
	 * Null or empty input is returned unchanged. Closing the gzip stream writes its trailer, so it
	 * must happen before toByteArray.
	 */
	private static String gzipBase64(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(s.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Base64Util.encode(out.toByteArray());
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created on both branches but shown only for the form POST. cancelHandler
		// is handed to it so that a cancel there reaches this task.
		loadingView = new ProgressDialogHelper(context, cancelHandler);
		dialog = loadingView.createDialog();
		if(netClient == null){
			dialog.show();
		}
	}

	/**
	 * Message code 0x0a cancels with interruption and closes the dialog; the isCancelled check
	 * stops a second cancel.
	 */
	private Handler cancelHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x0a:
				if (!CardImageUploadTask.this.isCancelled()) {
					CardImageUploadTask.this.cancel(true);
					dismissDialog();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCancelled() {
		// Clears the whole list, so tasks waiting behind this one never start.
		if(taskQueue.contains(this)) taskQueue.remove(this);
		taskQueue.clear();
		dismissDialog();
	}

	public void dismissDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Removing this task makes index 0 the next waiting task, which is then started.
		if(taskQueue.contains(this)) taskQueue.remove(this);
		if (!taskQueue.isEmpty()) {
			taskQueue.get(0).executeOnExecutor(ExecutorPools.asyncTaskExecutor,
					"POST");
		}
		dismissDialog();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the whole-number percentage published by the progress listener in postForm.
		loadingView.setProgress(values[0]);
	}
}
