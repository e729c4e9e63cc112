/*
 * Sends one image to the liveness service and returns the raw reply text. The image is read from
 * disk, scaled to 240 pixels wide, JPEG-encoded through LiveBodyUtils and embedded as Base64 in a
 * JSON body beside the login fields. The returned text can be handed to LiveBodyUtils.parseResult.
 */
package com.dormenix.livebodylibrary.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明:活体检测云端请求
 */

public class LiveBodyClient {
	/** The liveness service each frame is posted to; a setting, so a run can point it at this machine. */
	public static String serviceUrl = "https://api.example:8313/CreditFunc/v2.1/LiveBodyV2";

	/**
	 * @param imagePath  原图保存地址
	 * @param iMAICode   登录名, 同时作为phoneModel上传
	 * @param pwd        登录密码
	 * @param orderId    订单ID, 可为空
	 * @return   云端返回内容, 未读到内容时为空字符串
	 */
	public static String requestLiveBody(String imagePath, String iMAICode, String pwd,String orderId)
			throws MalformedURLException, JSONException {
		// The URL is built before the try, so a malformed serviceUrl throws MalformedURLException
		// to the caller instead of yielding an empty string.
		URL url = new URL(serviceUrl);
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		StringBuilder result = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			JSONObject param = new JSONObject();
			JSONObject body = new JSONObject();
			body.put("loginName", iMAICode);
			body.put("pwd", pwd);
			body.put("serviceName", "LiveBodyV2");
			body.put("reqType", "demo");

			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			int resizeWidth = 240;
			// Width is fixed at 240 and height keeps the aspect ratio: a 480x640 source gives
			// scale 0.5 and height 320.
			float scale = (float) resizeWidth / bitmap.getWidth();
			int resizeHeight = (int) (bitmap.getHeight() * scale);

			Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
			byte[] fileData = LiveBodyUtils.bitmapToJpegBytes(resizeBitmap);
			// NO_WRAP keeps the Base64 text on one line, so no line breaks are inserted into the
			// JSON value.
			String base64Image = Base64.encodeToString(fileData, Base64.NO_WRAP);
			param.put("image", base64Image);
			param.put("phoneModel", iMAICode);

			// orderID is sent only when orderId is neither null nor empty.
			if (!TextUtils.isEmpty(orderId)) {
				param.put("orderID", orderId);
			}
			body.put("param", param);

			String bodyString = body.toString();
			OutputStream wr = urlConnection.getOutputStream();
			wr.write(bodyString.getBytes());
			wr.flush();
			// getResponseCode waits for the reply after the body is written; any code other than
			// 200 leaves result null.
			int code = urlConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				result = new StringBuilder();
				String line;
				// readLine drops line endings, so each line is rejoined with a newline, and any
				// text that was read ends with one.
				while ((line = reader.readLine()) != null) {
					result.append(line);
					result.append("\n");
				}
			}
		} catch (IOException e) {
			// 读取中断时返回已读到的内容
			e.printStackTrace();
		} finally {
			// Closing runs whether or not reading failed, and the connection is released after the
			// reader.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Non-200 replies and failures before reading both end here as an empty string.
		if (result == null) {
			return "";
		}
		return result.toString();
	}

}
