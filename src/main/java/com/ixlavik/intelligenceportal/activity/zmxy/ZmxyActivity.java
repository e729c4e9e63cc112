/*
 * Drives a credit authorization flow that re-enters the app through a custom URI scheme whose name
 * comes from ZmxyHelper. Each matching Intent, whether it arrives at creation or through
 * onNewIntent, goes to dealScheme. A link carrying an oemId stores that oemId and the return
 * scheme, then requests an authorization URL (response type 2996) and loads it into the WebView. A
 * link without one has its params and sign parsed and submitted with the stored key (response type
 * 2997), and the result is handed on by opening returnScheme + "://" + result as a VIEW Intent. A
 * progress dialog covers each request and is dismissed in onPostHandle.
 */
package com.ixlavik.intelligenceportal.activity.zmxy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.net.RequestSender;

import org.json.JSONObject;

/**
 * 
 * Class - ZmxyActivity <br>
 * 功能： 芝麻信用授权页面
 */
public class ZmxyActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private WebSettings webSettings;
	private RelativeLayout btn_left;
	private TextView text_title;
	private LinearLayout linearSomething; // 芝麻主页面
	private LinearLayout linearNothing; // 芝麻无数据页面
	/**
	 * Bound to this activity's handler, and replaced with a new instance before each request.
	 */
	private RequestSender httpManger;
	/**
	 * These start empty and are filled only by the scheme parsers.
	 */
	private String oemId = "";
	private String param = "";
	private String returnScheme = "";
	private String params = "";
	private String sign = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmxyweb);
		initRes();
		// Only an Intent whose scheme equals the helper's name is processed; a launch with any
		// other scheme, or none, leaves the WebView unloaded.
		if (ZmxyHelper.getInstance().getZmxyName()
				.equals(getIntent().getScheme())) {
			dealScheme();
		}
		updateStatusBar(findViewById(R.id.layout), getResources()
				.getColor(R.color.titlebar_bgcolor), true);
	}

	/**
	 * 初始化资源
	 */
	private void initRes() {
		httpManger = new RequestSender(this, mHandler, this);
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		webView = (WebView) findViewById(R.id.webView);
		linearSomething = (LinearLayout) findViewById(R.id.linearSomething);
		linearNothing = (LinearLayout) findViewById(R.id.linearNothing);
		text_title.setText("");
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// dealScheme reads getIntent(), so without setIntent it would parse the old Intent again.
		setIntent(intent);
		if (ZmxyHelper.getInstance().getZmxyName()
				.equals(getIntent().getScheme())) {
			dealScheme();
		}
	}

	/**
	 * 处理scheme回调：有oemId时请求授权地址，否则提交授权结果
	 */
	private void dealScheme() {
		String uri = getIntent().getDataString();
		// This call must come first, because it sets oemId, and oemId chooses the branch below.
		getSchemeParams(uri);
		if (oemId != null && !"".equals(oemId)) {
			sendZmxyUrlThirdparty();
		} else {
			// With no oemId the link is treated as the result callback and is parsed again for
			// params and sign.
			String url = getIntent().getDataString();
			getZmxySchemeParams(url);
			sendZmxyResult();
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * 加载授权页面
	 */
	private void loadUrl(String url) {
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// JavaScript and plugins are on, and file URL access is off.
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLoadWithOverviewMode(true);
		// Lets page scripts open windows, and the WebChromeClient set next handles those
		// browser-level events.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When openExternalLink returns true, the URL has been handed off and this screen
				// closes; otherwise the link loads in place and true marks it handled.
				if (ZmxyHelper.getInstance().openExternalLink(
						ZmxyActivity.this, url)) {
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, the no-data layout replaces the main one.
				linearNothing.setVisibility(View.VISIBLE);
				linearSomething.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				// On any certificate error the load is cancelled rather than continued.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	/**
	 * 解析scheme中的oemId、参数与返回scheme并保存
	 */
	private void getSchemeParams(String uri) {
		String jsParam[] = ZmxyHelper.getInstance().parseOemParams(
				uri,
				ZmxyHelper.getInstance().getZmxyName() + ""
						);
		oemId = jsParam[0];
		param = jsParam[1];
		returnScheme = jsParam[2];
		// The stored oemId is what sendZmxyResult later reads back through getSavedKeyValue.
		if (!"".equals(oemId)) {
			RegisterPrefs.getInstance(this).setSavedKeyValue(oemId);
		}
		if (!"".equals(returnScheme)) {
			RegisterPrefs prefs = RegisterPrefs.getInstance(this);
			// The return scheme goes into the "data" preferences under "zmxy_returnScheme". It has
			// to be kept there because the later result callback is parsed only for params and
			// sign, while the 2997 response still needs the scheme.
			SharedPreferences.Editor editor = prefs.context
					.getSharedPreferences("data", 0).edit();
			editor.putString("zmxy_returnScheme", returnScheme);
			editor.commit();
		}
	}

	/**
	 * 解析scheme中的params与sign
	 */
	private void getZmxySchemeParams(String uri) {
		// The array holds params at index 0 and sign at index 1.
		String jsParam[] = ZmxyHelper.getInstance().parseSignParams(
				uri,
				ZmxyHelper.getInstance().getZmxyName() + "://?"
						);
		params = jsParam[0];
		sign = jsParam[1];
	}

	/**
	 * 请求第三方授权地址
	 */
	private void sendZmxyUrlThirdparty() {
		// The shared dialog is shown only if it exists and is not already visible, and
		// onPostHandle closes it.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		httpManger = new RequestSender(this, mHandler, this);
		ZmxyHelper.getInstance().sendOemAuth(httpManger, oemId, param,
				ZmxyHelper.getInstance().getZmxyName() + "://");
	}

	/**
	 * 提交签名后的授权结果
	 */
	private void sendZmxyResult() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		httpManger = new RequestSender(this, mHandler, this);
		// Sends the stored key value, an empty string, and the parsed sign and params.
		ZmxyHelper.getInstance().sendSignedAuth(httpManger,
				RegisterPrefs.getInstance(this).getSavedKeyValue(), "", sign,
				params);
	}

	@Override
	public void onPostHandle(int type, Object data, boolean success, int errorCode,
			String tag) {
		super.onPostHandle(type, data, success, errorCode, tag);
		// The dialog is dismissed before branching, so it closes on success and on failure alike.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			switch (type) {
			case 2996:
				// If the field is absent, optString returns an empty string, and that empty string
				// is what gets loaded.
				String authUrl = ((JSONObject) data).optString("url");
				loadUrl(authUrl);
				break;
			case 2997:
				String result = ((JSONObject) data).optString("result");
				Uri uri = Uri.parse(RegisterPrefs.getInstance(this).context
						.getSharedPreferences("data", 0)
						.getString("zmxy_returnScheme", "")
						+ "://" + result);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;

			default:
				break;
			}
		} else {
			// On failure the tag text, when non-empty, is shown as a long toast; otherwise the
			// only visible effect is the dialog closing.
			if (tag != null && !"".equals(tag)) {
				Toast.makeText(this, tag, Toast.LENGTH_LONG).show();
			}
		}
	}

}
