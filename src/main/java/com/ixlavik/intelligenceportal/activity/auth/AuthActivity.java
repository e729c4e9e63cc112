/*
 * Shows an authorization screen for the app ID passed in the launching intent, fetches an access
 * token for it with an encrypted request, and hands a JSON string back to the caller under the
 * "result" extra. onCreate sends the request; the reply arrives in onPostHandle, which passes it
 * to setDataGetAccessToken. If the reply is flagged reliable, the activity finishes at once with
 * the token. Otherwise it opens WebAuthActiviy, and that screen's result decides between returning
 * the stored token and returning a refusal. Each finishing path goes through auth, which sets
 * RESULT_OK, or authCallback, which sets result code 0.
 */
package com.ixlavik.intelligenceportal.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.WebAuthActiviy;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Keeps the token from the server reply so onActivityResult can still return it after web
	 * authorization; it stays empty until setDataGetAccessToken has run.
	 */
	private String currentAccessToken = "";
	/**
	 * Request code that onActivityResult matches to recognise the web authorization screen's
	 * result.
	 */
	public static final int REQUEST_WEB_AUTH = 123;
	private TextView auth_appinfo;
	private TextView auth_cancel;
	private TextView auth_auth;
	private RequestSender http;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_auth);
		// mHandler and mPopupDialog are not declared in this class, so they come from
		// BaseActivity.
		http = new RequestSender(AuthActivity.this,
				mHandler);

		Intent intent = getIntent();
		// If the extra is absent, appId is null: the label then reads "AppID:null" and null is
		// sent as the parameter value.
		String appId = intent.getStringExtra("appId");

		auth_appinfo = (TextView) findViewById(R.id.auth_appinfo);
		auth_cancel = (TextView) findViewById(R.id.auth_cancel);
		auth_auth = (TextView) findViewById(R.id.auth_auth);

		auth_auth.setOnClickListener(this);
		auth_cancel.setOnClickListener(this);

		auth_appinfo.setText("AppID:" + appId);

		mPopupDialog = new TransparentProgressDialog(
				AuthActivity.this);
		// The user cannot dismiss the dialog; onPostHandle dismisses it if it is showing.
		mPopupDialog.setCancelable(false);
		mPopupDialog.setCanceledOnTouchOutside(false);

		sendGetAccessToken(appId);
		// 隐藏主界面
		findViewById(R.id.whole).setVisibility(View.INVISIBLE);
	}

	private void sendGetAccessToken(String appId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		http.sendEncryptedRequest(2316,
				params);

	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		if (view.getId() == R.id.auth_cancel) {

			String msg = "用户拒绝！";
			authCallback(getAuthErrorMsg(msg));

		} else if (view.getId() == R.id.auth_auth) {

			auth("a1sdc12asd251dd1234gjks");

		}
	}

	/**
	 * Expects a top-level "data" object holding "accessToken", a top-level "isReliable" string
	 * and, for the web path, an "auth" object holding "authinfo", plus "name" and "desp". Any
	 * exception, including one from a missing object, finishes with the network-error result.
	 * Example: {"isReliable":"true","data":{"accessToken":"t"}} finishes with token t.
	 */
	private void setDataGetAccessToken(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONObject jodata = jo.optJSONObject("data");
			currentAccessToken = jodata.optString("accessToken");
			String isReliable = jo.optString("isReliable");
			String success = jo.optString("success");
			// optString returns an empty string for a missing key, so a reply without the flag
			// takes the web authorization path.
			if (isReliable != null && isReliable.equals("true") ) {

				auth(currentAccessToken);

			} else {

				JSONObject jauth = jo.optJSONObject("auth");
				String name = jo.optString("name");
				String desp = jo.optString("desp");
				JSONObject authinfo = jauth.optJSONObject("authinfo");

				Intent intent = new Intent(AuthActivity.this,
						WebAuthActiviy.class);
				intent.putExtra("name", name + "");
				intent.putExtra("desp", desp + "");
				intent.putExtra("authinfo", authinfo.toString());
				startActivityForResult(intent, REQUEST_WEB_AUTH);

			}

		} catch (Exception e) {
			e.printStackTrace();
			authCallback(getAuthErrorMsg("网络异常！"));
		}
	}

	@Override
	public void onPostHandle(int taskType, Object data, boolean valid,
			int code, String msg) {
		super.onPostHandle(taskType, data, valid, code, msg);

		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

		// On an invalid reply, the server's message is returned when it is non-empty; otherwise
		// the default network-error text is returned.
		if (valid) {
			setDataGetAccessToken(data.toString());
		} else {

			if (msg != null && !msg.equals("")) {
				authCallback(getAuthErrorMsg(msg));
			} else {
				String msg1 = "网络异常！";
				authCallback(getAuthErrorMsg(msg1));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_WEB_AUTH is handled. Any result other than RESULT_OK, including the user
		// backing out, is reported as a refusal.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_WEB_AUTH) {
				auth(currentAccessToken);
			}
		} else {
			if (requestCode == REQUEST_WEB_AUTH) {
				String msg = "用户拒绝！";
				authCallback(getAuthErrorMsg(msg));
			}
		}
	}

	/**
	 * Builds {"success":"false","msg":...}; concatenating with "" turns a null message into the
	 * text "null".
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

	private void authCallback(String authInfo) {
		Intent authActivityResultIntent = new Intent();
		authActivityResultIntent.putExtra("result", authInfo);
		// Result code 0 equals RESULT_CANCELED, so a caller can detect failure from the code as
		// well as from the JSON.
		setResult(0, authActivityResultIntent);
		finish();
	}

	private void cancel() {
		JSONObject json = new JSONObject();

		try {

			json.put("success", "false");
			json.put("msg", "用户拒绝！");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent authActivityResultIntent = new Intent();
		authActivityResultIntent.putExtra("result", json.toString());
		setResult(0, authActivityResultIntent);
		finish();
	}

	/**
	 * Builds {"success":"true","data":{"accessToken":...},"msg":...}, returns it with RESULT_OK
	 * and finishes.
	 */
	private void auth(String accessToken) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			json.put("success", "true");
			data.put("accessToken", accessToken + "");
			json.put("data", data);
			json.put("msg", "操作成功");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent authActivityResultIntent = new Intent();
		authActivityResultIntent.putExtra("result", json.toString());
		setResult(RESULT_OK, authActivityResultIntent);
		finish();

	}
}
