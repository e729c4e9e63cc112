package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.step.StepServiceManager;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.TimeTracer;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew.AuthRequest;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew.GetCityListCallback;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew.GetQrcodeCallback;
import com.ixlavik.zxing.client.android.CaptureActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {

	String helloBikeCallback;

	private String title;

	private WebView webView;

	private RequestSender http;

	private String key = "";

	private String unionCityCode;
	private String unionServiceScope;
	private String unLat = "";
	private String unLng = "";

	private int unionQueryUserIdType = 0;// 1获取城市列表 2获取市民卡二维码

	AuthRequest authRequest;

	/**
	 * The coordinates are sent with the current module key as request 2708.
	 */
	private void sendCreateInfoUpload(String latitude, String longitude) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("moudlekey", key);
		http.sendEncryptedRequest(2708, params);
	}

	private void sendAddShareScore() {
		// This uses its own sender bound to MHandler rather than the shared http field.
		RequestSender r = new RequestSender(MoudleWebActivity.this, MHandler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareKey", key);
		r.sendEncryptedRequest(2913, params);
	}

	class ShareInterface {
		/**
		 * Blank or whitespace-only values count as absent. sharepic wins over sharelogo, and both
		 * are trimmed. With neither, the bundled icon_share bitmap is shared instead.
		 */
		@JavascriptInterface
		public void share(String sharepic, String sharelogo, String title,
				String shareabout, String shareurl) {
			Bitmap bitmap = null;
			if (sharepic != null && !sharepic.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharepic.trim(), null, null, false);
			} else if (sharelogo != null && !sharelogo.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharelogo.trim(), null, null, false);
			} else {
				bitmap = BitmapFactory.decodeResource(MoudleWebActivity.this
						.getResources(), R.drawable.icon_share);
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, null, null, bitmap, false);
			}
		}

		@JavascriptInterface
		public void share(String sharepic, String sharelogo, String title,
				String shareabout, String shareurl, String thirdParty) {
			boolean isShowInOuterBrowse = false;
			// Only the exact string "true" turns on the outer browser option.
			if (thirdParty != null && thirdParty.equals("true")) {
				isShowInOuterBrowse = true;
			}
			Bitmap bitmap = null;
			if (sharepic != null && !sharepic.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharepic.trim(), null, null,
						isShowInOuterBrowse);
			} else if (sharelogo != null && !sharelogo.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharelogo.trim(), null, null,
						isShowInOuterBrowse);
			} else {
				bitmap = BitmapFactory.decodeResource(MoudleWebActivity.this
						.getResources(), R.drawable.icon_share);
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, null, null, bitmap, isShowInOuterBrowse);
			}
		}

		@JavascriptInterface
		public void disableScreenshot() {
			// JavascriptInterface methods run on a WebView background thread, so window changes
			// are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void enableScreenshot() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This clears FLAG_SECURE so the window may be captured again.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			});
		}

		@JavascriptInterface
		public void getUnionCityList() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestUnionQueryUserBind(1);
				}
			});
		}

		@JavascriptInterface
		public void getUnionQrcode(final String params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(params);
						String cityCode = json.optString("cityCode");
						String serviceScope = json.optString("serviceScope");
						unionCityCode = cityCode;
						unionServiceScope = serviceScope;
						requestUnionQueryUserBind(2);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private void checkQrParams() {
	}

	private void requestDataDecryptedData() {
	}

	class HelloBikeInterface {
		/**
		 * The callback name is kept for later use, and the scanner starts with request code 2. ""
		 * + title yields "null" when title is unset.
		 */
		@JavascriptInterface
		public void scanQR(String callback) {
			helloBikeCallback = callback;
			final Intent intentHellobike = new Intent(MoudleWebActivity.this,
					CaptureActivity.class);
			intentHellobike.putExtra("realnamestate", IpApplication
					.getInstance().getRealNameState());
			intentHellobike.putExtra("title", "扫一扫");
			intentHellobike.putExtra("description", "将二维码放框内，即可自动扫描");
			intentHellobike.putExtra("showbottom", false);
			intentHellobike.putExtra("textcolor", getResources().getColor(
					R.color.color_new_tool));
			startActivityForResult(intentHellobike, 2);
			BytedanceInterface.openScanning("" + title);
		}
	}

	JSONObject jsonAccessToken;

	/**
	 * The parsed object is kept in jsonAccessToken before any branch. When success is "true" but
	 * isReliable is not exactly "true", the page gets no call here. Instead the auth screen is
	 * opened with request code 3101, using name, desp and auth.authinfo.
	 */
	private void getAccessTokenCallback(String callback) {
		try {
			if (callback == null || callback.equals("")) {
				authCallback("getAccessTokenCallback",
						getAuthErrorMsg("未知错误！"));
				return;
			}
			JSONObject object = new JSONObject(callback);
			jsonAccessToken = object;
			String isReliable = object.optString("isReliable");
			String success = object.optString("success");
			if ("true".equals(success)) {
				if (isReliable != null && isReliable.equals("true")) {
					authCallback("getAccessTokenCallback", callback);
				} else {
					JSONObject authJson = object.optJSONObject("auth");
					String name = object.optString("name");
					String desp = object.optString("desp");
					JSONObject authinfo = authJson.optJSONObject("authinfo");

					Intent authIntent = new Intent(MoudleWebActivity.this,
							WebAuthActiviy.class);
					authIntent.putExtra("name", name + "");
					authIntent.putExtra("desp", desp + "");
					authIntent.putExtra("authinfo", authinfo.toString());
					startActivityForResult(authIntent, 3101);
				}
			} else {
				authCallback("getAccessTokenCallback", callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			authCallback("getAccessTokenCallback", getAuthErrorMsg("未知错误！"));
		}
	}

	private void setRenewalCallback(String callback) {
		// A null or empty reply is replaced by a generic error JSON, so the page always gets a
		// call.
		if (callback == null || callback.equals("")) {
			callback = getAuthErrorMsg("未知错误！");
		}
		authCallback("setRenewalCallback", callback);
	}

	private void checkAccessTokenCallback(String callback) {
		try {
			if (callback == null || callback.equals("")) {
				callback = getAuthErrorMsg("未知错误！");
			}
			authCallback("checkAccessTokenCallback", callback + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserInfoByTokenCallback_userCancelled() {
		// This reports the user refusing authorisation as success "false" to
		// getUserInfoByTokenCallback.
		try {
			JSONObject json = new JSONObject();
			json.put("success", "false");
			json.put("msg", "用户拒绝授权！");
			authCallback("getUserInfoByTokenCallback", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getUserInfoByTokenCallback(String callback) {
		if (callback == null || callback.equals("")) {
			callback = getAuthErrorMsg("未知错误！");
		}
		authCallback("getUserInfoByTokenCallback", callback + "");
	}

	/**
	 * Here success is the string "false", while the Union callbacks below put a boolean.
	 */
	private String getAuthErrorMsg(String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("success", "false");
			json.put("msg", msg + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The argument must be a JSONObject, or the cast throws. Status "11" goes on to fetch user
	 * info. Status "00" opens the auth screen from the data object with request code 3101.
	 */
	private void showAuthDialog(Object callback) {
		JSONObject obj = (JSONObject) callback;
		String code = obj.optString("status");
		if ("11".equals(code)) {
			sendGetUserInfoByToken();
		} else if ("00".equals(code)) {
			JSONObject data = obj.optJSONObject("data");
			JSONObject authJson = data.optJSONObject("authinfo");
			String name = data.optString("name");
			String desp = data.optString("desp");
			Intent authIntent = new Intent(MoudleWebActivity.this,
					WebAuthActiviy.class);
			authIntent.putExtra("name", name + "");
			authIntent.putExtra("desp", desp + "");
			authIntent.putExtra("authinfo", authJson.toString());
			startActivityForResult(authIntent, 3101);
		} else {
			getUserInfoByTokenCallback("未知错误！");
		}
	}

	/**
	 * The callback text must parse as JSON. If it does not, the exception is printed and the page
	 * function is never called. Any data_type_cache key is stripped before the JSON reaches the
	 * page.
	 */
	private void authCallback(String methodName, String callback) {
		try {
			final JSONObject json = new JSONObject(callback);
			if (json.has("data_type_cache")) {
				json.remove("data_type_cache");
				callback = json.toString();
			}
			jsCallback(webView, "javascript:" + methodName + "('" + escapeJsString(callback)
					+ "')", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes a value so it can sit inside a single-quoted JavaScript string in a javascript: URL.
	 * Each character is handled once, so escaping the backslash cannot double-escape the others,
	 * e.g. it's\x becomes it\'s\\x. U+2028 and U+2029 are escaped because they can end a string
	 * literal in older script engines. Null yields an empty string.
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == (char) 0x2028) {
				sb.append("\\u2028");
			} else if (c == (char) 0x2029) {
				sb.append("\\u2029");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * On success the result is form-encoded as UTF-8, so a space arrives as '+' and '/' as %2F.
	 * The page must decode it. On failure only code and msg are sent, unencoded.
	 */
	public void getUnionCityListCallback(final boolean isSuccess, String result, String code, String msg) {
		try {
			JSONObject json = new JSONObject();
			if (isSuccess) {
				json.put("success", isSuccess);
				json.put("result", URLEncoder.encode(result, "UTF-8"));
			} else {
				json.put("success", isSuccess);
				json.put("code", code);
				json.put("msg", msg);
			}
			jsCallback(webView, "javascript:getUnionCityListCallback('" + escapeJsString(json.toString()) + "')", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getUnionQrCodeCallback(final boolean isSuccess, String result, String code, String msg) {
		try {
			JSONObject json = new JSONObject();
			if (isSuccess) {
				json.put("success", isSuccess);
				json.put("result", URLEncoder.encode(result, "UTF-8"));
			} else {
				json.put("success", isSuccess);
				json.put("code", code);
				json.put("msg", msg);
			}
			jsCallback(webView, "javascript:getUnionQrCodeCallback('" + escapeJsString(json.toString()) + "')", null);
		} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		}

	}

	public void registUnionUserCallback(final boolean isSuccess, String result, String code, String msg) {
		try {
			JSONObject json = new JSONObject();
			if (isSuccess) {
				json.put("success", isSuccess);
				json.put("result", URLEncoder.encode(result, "UTF-8"));
			} else {
				json.put("success", false);
				json.put("code", code);
				json.put("msg", msg);
			}

			jsCallback(webView, "javascript:registUnionUserCallback('" + escapeJsString(json.toString()) + "')", null);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * The authRequest field is replaced on every call, and unionAppSignatureCallback answers only
	 * the latest one. Overlapping city-list and QR-code flows share it.
	 */
	private void getCityListByUserId(String userId) {
		authRequest = new AuthRequest() {

			@Override
			public void onAuthRequest(String user_id, String version, String sequence, String random) {
				super.onAuthRequest(user_id, version, sequence, random);
				requestUnionQuerySignature(user_id, version, sequence, random);
			}
		};
		UnionpayqrcodeInterfaceNew.getCityList(userId, new GetCityListCallback() {
			@Override
			public void onSuccess(String result) {
				TimeTracer.logElapsed("getcitylist", "success");
				getUnionCityListCallback(true, result, "", "");
			}

			@Override
			public void onFail(String retCode, String retMsg) {
				TimeTracer.logElapsed("getcitylist", "fail");
				getUnionCityListCallback(false, "", retCode, retMsg);
			}
		}, authRequest);
	}

	private void getUnionQrCodeByUserId(String userId, String cityCode, String serviceScope, String lng, String lat) {
		TimeTracer.markStart("qrcode");
		authRequest = new AuthRequest() {

			@Override
			public void onAuthRequest(String user_id, String version, String sequence, String random) {
				super.onAuthRequest(user_id, version, sequence, random);
				requestUnionQuerySignature(user_id, version, sequence, random);
			}
		};
		UnionpayqrcodeInterfaceNew.getQrCode(userId, unionCityCode, unionServiceScope, unLng, unLat, new GetQrcodeCallback() {
			@Override
			public void onSuccess(String result) {
				TimeTracer.logElapsed("qrcode", "success");
				getUnionQrCodeCallback(true, result, "", "");
			}

			@Override
			public void onFail(String retCode, String retMsg) {
				TimeTracer.logElapsed("qrcode", "fail");
				getUnionQrCodeCallback(false, "", retCode, retMsg);
			}
		}, authRequest);
	}

	/**
	 * The type is stored before request 2367 is sent, so its response can tell the two flows
	 * apart.
	 */
	private void requestUnionQueryUserBind(int type) {
		unionQueryUserIdType = type;
		Map<String, String> map = new HashMap<String, String>();
		http.sendEncryptedRequest(2367, map);
		TimeTracer.markStart("userbind");
	}

	/**
	 * The four values from the SDK's auth request are forwarded unchanged as request 2368.
	 */
	private void requestUnionQuerySignature(String user_id, String version, String sequence, String random) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("version", version);
		map.put("sequence", sequence);
		map.put("random", random);
		http.sendEncryptedRequest(2368, map);
	}

	/**
	 * If no flow has set authRequest yet, the resulting exception is caught and printed.
	 */
	private void unionAppSignatureCallback(String userId, String authStr, String signature) {
		try {
			authRequest.onAuthResponse(authStr, signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This acts only when the URL contains steps=-1, and String.replace rewrites every occurrence.
	 * The plain text is "$|osVersion|model|hasSensor|weekSteps", e.g. "$|10|M1|true|12000". It is
	 * encrypted with getUserId_2 as the key, then URL-encoded. The url must not be null: only
	 * UnsupportedEncodingException is caught.
	 */
	private String addSteps(String url) {
		try {
			if (url.contains("steps=-1")) {
				String android = "$";

				android = android + "|" + IpApplication.getInstance().getOsVersion() + "|"
						+ IpApplication.getInstance().getDeviceModel() + "|"
						+ StepServiceManager.hasStepSensor(MoudleWebActivity.this) + "|"
						+ StepServiceManager.getWeekSteps(MoudleWebActivity.this);
				url = url.replace("steps=-1", "steps=" + URLEncoder.encode(CipherUtil.encrypt(android,
						IpApplication.getInstance().getUserId_2()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

}
