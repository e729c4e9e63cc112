/*
 * Shows a mobile bill web page inside a WebView. The address comes from the "unicom_detail_url"
 * config value or a fixed template. loadUrl fills in the phone number and user id code, then
 * encrypts the query string with CryptoUtils and hex-encodes it before loading. The WebViewClient
 * sends links to the same page path (query ignored) to the current view and other links through
 * WebViewManager; back and the left button pop those views before finishing. A URL containing
 * EXIT_URL closes the screen, and a 308 response reloads the page from the returned configs.
 */
package com.ixlavik.intelligenceportal.activity.my.mobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CryptoUtils;
import com.ixlavik.intelligenceportal.utils.WebViewManager;

import java.util.HashMap;
import java.util.Map;

public class MobileBillActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Key bytes handed to CryptoUtils.encrypt in loadUrl; every encrypted query string the page
	 * receives depends on it.
	 */
	private static final String KEY = "PLACEHOLDER_3DES_KEY_24B";
	private RequestSender http;

	private TextView textTitle;
	private RelativeLayout btnLeft, no_tip;

	private WebView webView;
	/**
	 * Any navigation whose URL contains this text finishes the activity inside checkUrl.
	 */
	private String EXIT_URL = "exitUnicomBill";
	private WebViewManager stack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_bill);
		http = new RequestSender(this, mHandler);
		webView = (WebView) this.findViewById(R.id.webview);
		btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
		textTitle = (TextView) this.findViewById(R.id.text_title);
		no_tip = (RelativeLayout) findViewById(R.id.no_tip);

		textTitle.setText("手机帐单");
		btnLeft.setOnClickListener(MobileBillActivity.this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		WebViewClient webClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				// A new load hides the error tip that onReceivedError shows.
				no_tip.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below means the WebView never loads the URL on its own; this
				// branch picks the view that does. A URL to a different page path goes to the
				// manager, and webView is reassigned so reload and back act on the view it
				// returns.
				if (!checkUrl(view.getUrl(), url)) {
					webView = stack.loadUrlInCurrentOrNew(url);
				} else {
					webView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				stack.showCurrentWebView();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On an error the tip becomes visible; tapping it reloads whichever view webView
				// points to at that moment.
				no_tip.setVisibility(View.VISIBLE);
				stack.revealCurrentWebView();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		no_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				webView.reload();
			}
		});
		// The manager starts with the layout's WebView and this same client; from here on webView
		// is the view the manager last returned.
		stack = new WebViewManager(webView, webClient);
		stack.maxWindows = 2;
		webView.setWebViewClient(webClient);

		init();

		ShareHelper.getInstance().bindShareButton(this, "unicombill");
	}

	// Same page when the URLs match without their query strings
	private boolean checkUrl(String oldUrl, String nowUrl) {
		// A URL containing EXIT_URL finishes the activity before any path comparison is made.
		if (nowUrl.contains(EXIT_URL)) {
			finish();
			return true;
		}
		// Everything from the first "?" is cut off both URLs, so old "a/list?p=1" and new
		// "a/list?p=2" both become "a/list" and match, while "a/detail?p=1" does not.
		oldUrl = oldUrl.contains("?") ? oldUrl.substring(0,
				oldUrl.indexOf("?")) : oldUrl;
		nowUrl = nowUrl.contains("?") ? nowUrl.substring(0,
				nowUrl.indexOf("?")) : nowUrl;
		if (oldUrl.equals(nowUrl)) {
			return true;
		}
		return false;
	}

	private void init() {
		// The config value in the application's configMap wins; without that key the built-in
		// template is used.
		if (IpApplication.getInstance().configMap
				.containsKey("unicom_detail_url")) {
			loadUrl(IpApplication.getInstance().configMap
					.get("unicom_detail_url").getValue());
		} else {
			loadUrl("http://www.bill-portal.example:8080/unicombill/index.action?sn=#&mobile=##");
		}

	}

	private void loadUrl(String orgiUrl) {
		try {
			// "##" must be replaced before "#", or the first pass would also consume the phone
			// placeholder; "sn=#&mobile=##" becomes "sn=#&mobile=<phone>" and then
			// "sn=<id>&mobile=<phone>".
			orgiUrl = orgiUrl.replace("##",
					IpApplication.getInstance().getTelPhone()).replace("#",
					IpApplication.getInstance().getUserIdCode());
			// CookieManager is shared by every WebView in the process, so this clears cookies for
			// all pages, not only the bill.
			CookieManager.getInstance().removeAllCookie();
			// With no "?" indexOf gives -1 and substring throws, which lands in the catch below.
			String part1 = orgiUrl.substring(0, orgiUrl.indexOf("?"));
			String part2 = orgiUrl.substring(orgiUrl.indexOf("?") + 1);
			// The query string is sent encrypted and hex-encoded
			byte[] param = CryptoUtils.encrypt(KEY.getBytes(),
					part2.getBytes());
			StringBuilder sb = new StringBuilder();
			int legth = param.length;
			for (int i = 0; i < legth; i++) {
				// Each byte becomes two uppercase hex digits. %x formats a negative Byte as its
				// unsigned value, so -1 gives "ff" and then "FF", while 10 gives "a", which is
				// padded to "0A".
				String per = String.format("%x", param[i]);
				per = per.toUpperCase();
				if (per.length() == 1) {
					per = "0" + per;
				}
				sb.append(per);
			}
			String wendu = sb.toString();
			orgiUrl = part1 + "?" + wendu;
			webView.loadUrl(orgiUrl);
		} catch (Exception e) {
			// Any failure above, including a missing "?" or an encryption error, loads a fixed
			// text notice instead of the bill.
			webView.loadData("暂时无法获得数据", "text/html; charset=UTF-8", null);
		}
	}

	/**
	 * Both the back key and the left button come here, so an extra view is closed before the
	 * activity itself.
	 */
	public void back() {
		if (stack.hasMultipleWebViews()) {
			webView = stack.popWebView();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onPostHandle(int requestCode, Object responseContent,
			boolean netConnection, int lastJNIResultInt) {
		super.onPostHandle(requestCode, responseContent, netConnection,
				lastJNIResultInt);
		// With a connection, a 308 response turns the config list into a key map; a null or empty
		// list leaves the page untouched. Without a connection the template is loaded.
		if (netConnection) {
			switch (requestCode) {
			case 308:
				ConfigList configs = (ConfigList) responseContent;
				Map<String, Config> temp = new HashMap<String, Config>();
				if (configs.getAllConfig() != null
						&& configs.getAllConfig().size() > 0) {
					int count = configs.getAllConfig().size();
					for (int i = 0; i < count; i++) {
						Config config = configs.getAllConfig().get(i);
						temp.put(config.getKey(), config);
					}
					if (temp.containsKey("unicom_detail_url")) {
						loadUrl(temp.get("unicom_detail_url").getValue());
					} else {
						loadUrl("http://www.bill-portal.example:8080/unicombill/index.action?sn=#&mobile=##");
					}
				}
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 308:
				loadUrl("http://www.bill-portal.example:8080/unicombill/index.action?sn=#&mobile=##");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			back();
			break;
		default:
			break;
		}
	}

}
