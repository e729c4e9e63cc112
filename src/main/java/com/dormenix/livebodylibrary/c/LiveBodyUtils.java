/*
 * Stateless helpers for the liveness flow: parsing the service's JSON reply into MiniCloudResult,
 * choosing a camera preview size, reading the screen size and JPEG-encoding bitmaps.
 * LiveBodyClient uses bitmapToJpegBytes for the image it uploads.
 */
package com.dormenix.livebodylibrary.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.dormenix.livebodylibrary.b.MiniCloudResult;

/**
 * 类说明:活体检测工具类
 */

public final class LiveBodyUtils {

	/**
	 * 解析云端返回json数据
	 */
	public static MiniCloudResult parseResult(String body) {
		// A null, empty or non-JSON body returns a result whose fields all stay null.
		MiniCloudResult cloudResult = new MiniCloudResult();
		if (!TextUtils.isEmpty(body)) {
			JSONObject jsonBody = null;
			try {
				jsonBody = new JSONObject(body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonBody != null) {
				// optString gives an empty string for a missing key, so a parsed reply fills every
				// field; keys other than guid are uppercase.
				String guid = jsonBody.optString("guid");
				String orderId = jsonBody.optString("ORDERID");
				String priceId = jsonBody.optString("PRICEID");
				String result = jsonBody.optString("RESULT");
				String message = jsonBody.optString("MESSAGE");
				cloudResult.guid = guid;
				cloudResult.orderId = orderId;
				cloudResult.priceId = priceId;
				cloudResult.result = result;
				cloudResult.message = message;
			}
		}
		return cloudResult;
	}

	/**
	 * 选择合适的相机分辨率, 没有符合条件的尺寸时返回第一个
	 */
	public static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		int selectSize;
		// Scans from the last size down to index 1 and stops at the first with width at least 400
		// and width/height within 0.03 of 1.333: 640x480 gives 1.333 and matches, while 1280x720
		// gives 1.778 and is skipped. Index 0 is never tested; it is what remains when the loop
		// runs out.
		for (selectSize = sizes.size() - 1; selectSize > 0; selectSize--) {
			Camera.Size realSize = sizes.get(selectSize);
			if (realSize.width >= 400) {
				float ratio = (float) realSize.width / (float) realSize.height;
				if (Math.abs(ratio - 1.333f) <= 0.03) {
					break;
				}

			}
		}
		return sizes.get(selectSize);
	}


	/**
	 * 获得屏幕尺寸
	 */
	public static Point getScreenSize(Context context) {
		DisplayMetrics dm1 = context.getResources().getDisplayMetrics();
		int screenWidth = dm1.widthPixels;
		int screenHeight = dm1.heightPixels;
		return new Point(screenWidth, screenHeight);
	}

	/**
	 * 将Bitmap压缩为JPEG字节数组
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, trading output size for fidelity.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

}
