/*
 * Shows a points web page in a WebView and passes it the user's current step count as a "steps"
 * query parameter, encrypted with the current user id. onCreate reads the page address and the
 * step count from the intent and builds the final address. It then runs initRes to bind the views
 * and loadUrl to configure the WebView and start loading. The title-bar back button and the system
 * back key follow the same rule: step back through the WebView history while there is any,
 * otherwise close the activity.
 */
package com.ixlavik.intelligenceportal.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.CipherUtil;

public class GainGoalActivity extends BaseActivity implements View.OnClickListener {

	public static final int GETGOAL_SUCCESS = 0;

	private TextView textTitle;

	private WebView webView;

	private RelativeLayout btnLeft;

	private WebSettings webSettings;

	private String url;

	private int curSteps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getscore_webview);
		Intent in = getIntent();
		url = in.getStringExtra("levelurl");
		// The step count defaults to 0 when the "cursteps" extra is absent, so an encrypted "0" is
		// still sent.
		curSteps = in.getIntExtra("cursteps", 0);
		String allSteps = String.valueOf(curSteps);
		// 步数按当前用户加密后拼接到地址中
		String steps = CipherUtil.encrypt(allSteps, IpApplication.getInstance()
				.getCurrentUserId());
		if (url.contains("?")) {

			url = url + "&" + "steps" + "=" + steps;

		} else {

			url = url + "?" + "steps" + "=" + steps;

		}
		// initRes must run first, because loadUrl uses the webView field that initRes assigns.
		initRes();
		loadUrl();
	}

	private void initRes() {
		textTitle = (TextView) findViewById(R.id.text_title);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		webView = (WebView) findViewById(R.id.webView);
		textTitle.setText("积分");
		btnLeft.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		if (view.getId() == R.id.btn_left) {
			// This matches onBackPressed, so the title-bar button and the hardware key behave the
			// same way.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}

	}

	@SuppressLint("JavascriptInterface")
	private void loadUrl() {
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Page start and finish events go to Tracker before the default handling.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled instead of continuing.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
		webView.loadUrl(url);
		// The bridge is exposed to page scripts under the name "android". Only methods marked with
		// the annotation can be called from the page.
		webView.addJavascriptInterface(new JavascriptInterface(GainGoalActivity.this), "android");

	}

	/**
	 * Bridge object that page scripts reach through the "android" name. It keeps a reference to
	 * the hosting activity.
	 */
	class JavascriptInterface {
		private final Activity context;

		public JavascriptInterface(Activity context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void rnaRespCallBack(String doData) {

		}

	}

	@Override
	public void onBackPressed() {

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
