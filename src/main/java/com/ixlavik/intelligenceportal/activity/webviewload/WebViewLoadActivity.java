/*
 * Shows one web page in a WebView, taking the title, a config key and an optional direct URL from
 * the launching Intent. onCreate picks the address: the URL extra if it is non-empty, otherwise
 * the value stored under the key in the application's config map. When neither gives a non-empty
 * address the activity closes, and a type-308 config response handled in onPostHandle can also
 * supply it. loadUrl sets up the WebView with a client that keeps link navigation in the same
 * view, swaps in the no_tip retry layout when a load fails, and closes the screen once a URL
 * containing result=T or result=F starts loading.
 */
package com.ixlavik.intelligenceportal.activity.webviewload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;

import java.util.HashMap;
import java.util.Map;

/**
 * Class - WebViewLoadActivity <br>
 * 功能：加载网页
 */
public class WebViewLoadActivity extends BaseActivity {

	/**
	 * Intent extra names; callers put the title, the config key and the direct URL under these.
	 */
	public static final String WEBVIEW_TITLE = "WEBVIEW_TITLE";
	public static final String WEBVIEW_KEY = "WEBVIEW_KEY";
	public static final String WEBVIEW_URL = "WEBVIEW_URL";
	private WebView webView;
	private TextView text_title;
	private RelativeLayout btn_left, no_tip;
	private WebSettings webSettings;
	/**
	 * webUrl is the address given to loadUrl and is overwritten whenever a config lookup succeeds.
	 */
	private String webUrl, mKey, mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_load);
		Intent i = getIntent();
		mTitle = i.getStringExtra(WEBVIEW_TITLE);
		mKey = i.getStringExtra(WEBVIEW_KEY);
		webUrl = i.getStringExtra(WEBVIEW_URL);
		// initRes has to run before setListener and before any loadUrl call, because both use the
		// views it looks up.
		initRes();
		setListener();
		// A non-empty direct URL wins over the config key, and an empty string counts as absent.
		if (webUrl != null && !"".equals(webUrl)) {
			loadUrl();
		} else {
			if (IpApplication.configMap.containsKey(mKey)
					&& !"".equals(IpApplication.configMap
							.get(mKey).getValue())) {
				webUrl = IpApplication.configMap.get(mKey)
						.getValue();
				loadUrl();
			} else {
				// Reached when the key is missing or maps to an empty value; sendConfig repeats
				// the lookup through getInstance() and finishes the activity if it fails again.
				sendConfig();
			}
		}
		updateStatusBar(findViewById(R.id.layout), getResources()
				.getColor(R.color.titlebar_bgcolor), true);
	}

	private void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Back first steps through the WebView history, and the screen closes only when
				// there is no earlier page.
				if (webView.canGoBack()) { // 表示按返回键
					webView.goBack(); // 后退
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 初始化资源
	 */
	private void initRes() {
		webView = (WebView) findViewById(R.id.webview);
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		no_tip = (RelativeLayout) findViewById(R.id.no_tip);
		no_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// A reload fires onPageStarted, which hides this retry layout again.
				webView.reload();
			}
		});
		text_title.setText(mTitle);
	}

	/**
	 * 从已有配置中读取网址，没有则关闭页面
	 */
	private void sendConfig() {
		if (IpApplication.getInstance().configMap.containsKey(mKey)
				&& !"".equals(IpApplication.getInstance().configMap
						.get(mKey).getValue())) {
			webUrl = IpApplication.getInstance().configMap.get(mKey).getValue();
			loadUrl();
		} else {
			finish();
		}
	}

	@Override
	public void onPostHandle(int type, Object data, boolean success, int errorCode) {
		if (success) {
			switch (type) {
			// Builds a key-to-Config map from the response, so a later entry with the same key
			// replaces an earlier one. A null or empty list, a missing key or an empty value each
			// close the activity.
			case 308:
				// 配置的返回信息
				ConfigList configs = (ConfigList) data;
				Map<String, Config> configMap = new HashMap<String, Config>();
				if (configs.getAllConfig() != null
						&& configs.getAllConfig().size() > 0) {
					int len = configs.getAllConfig().size();
					for (int i = 0; i < len; i++) {
						Config config = configs.getAllConfig().get(i);
						configMap.put(config.getKey(), config);
					}
					if (configMap.containsKey(mKey)
							&& !"".equals(configMap.get(mKey)
									.getValue())) {
						webUrl = configMap.get(mKey).getValue();
						loadUrl();
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			// A failed config request leaves no URL to show, so the screen closes.
			case 308:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 加载网址
	 */
	private void loadUrl() {
		webSettings = webView.getSettings();
		// JavaScript is enabled, while file access and cross access from file URLs are switched
		// off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.requestFocus();
		webView.loadUrl(webUrl);
		webView.setVerticalScrollBarEnabled(false);
		// 跳转的链接在当前webview内加载
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				super.onPageStarted(view, url, favicon);
				// Each new load clears any retry layout left by an earlier failure.
				no_tip.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// This check runs as soon as navigation begins, so the screen closes before the
				// closing page renders.
				if (isCreditSesameClose(url)) {
					finish();
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The WebView is hidden while the retry layout is shown.
				no_tip.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				super.onPageFinished(view, url);
			}

		});
	}
	
	/**
	 * 芝麻授权结束页面：网址包含result=F或result=T时返回true，此时关闭当前页面
	 */
	public boolean isCreditSesameClose(String url) {
		String QUERY_KEY_CLOSE = "result=";
		return url.contains(QUERY_KEY_CLOSE + "F")
				|| url.contains(QUERY_KEY_CLOSE + "T");
	}
}
