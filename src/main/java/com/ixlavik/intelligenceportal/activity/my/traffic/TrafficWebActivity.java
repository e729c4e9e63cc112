/*
 * Hosts the violation fine payment flow in a WebView. onCreate builds the page and sends config
 * request 308. onPostHandle takes the payment address under trafficFee_url from that reply, or
 * from the app-wide configMap if the request fails, and falls back to a fixed address when the key
 * is absent. loadUrl POSTs the trafficFee extra to that address. The page reports the outcome
 * through the payfine JavaScript object, which returns it as RESULT_OK only while the current
 * page's host matches the one posted to. Leaving asks for confirmation unless the current URL
 * shows success.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

public class TrafficWebActivity extends BaseActivity {

	private WebView webView;
	private RequestSender http;
	private String title;
	private String url;
	private RelativeLayout butBack;
	private TextView textTitle;
	private RelativeLayout butRefresh;
	private RelativeLayout no_tip;
	private PopupWindow popExitConfirm;
	private LinearLayout waitLay;
	private String trafficFee;
	/**
	 * payHost is the host first posted to; pageHost follows each link the page opens, and
	 * PayCallback compares the two.
	 */
	private String payHost, pageHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_web);
		url = this.getIntent().getStringExtra("url");
		trafficFee = this.getIntent().getStringExtra("trafficFee");

		title = "违章代缴";

		webView = (WebView) findViewById(R.id.voice_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts reach PayCallback as the global object payfine.
		webView.addJavascriptInterface(new PayCallback(), "payfine");
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The host is recorded before loading, so a later payment result can be checked
				// against the page's current host.
				pageHost = Uri.parse(url).getHost();
				webView.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				waitLay.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, the page and the wait view are hidden and no_tip is shown
				// instead.
				no_tip.setVisibility(View.VISIBLE);
				waitLay.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				super.onPageStarted(view, url, favicon);
			}
		});

		http = new RequestSender(this, mHandler);
		butRefresh = (RelativeLayout) findViewById(R.id.btn_refresh);

		butBack = (RelativeLayout) findViewById(R.id.btn_left);

		textTitle = (TextView) findViewById(R.id.text_title);
		no_tip = (RelativeLayout) findViewById(R.id.no_tip);
		waitLay = (LinearLayout) findViewById(R.id.wait_lay);
		// Stays visible until the first page finishes loading.
		waitLay.setVisibility(View.VISIBLE);
		
		butRefresh.setVisibility(View.GONE);
		butBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				back();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		// The request carries no parameters. Its reply, or its failure, reaches onPostHandle,
		// which starts the payment page.
		http.sendEncryptedRequest(308, map);
		textTitle.setText(title);
	}

	private void showCancelDialog() {
		popExitConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(this,
				"您确定要取消此次交易吗?", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						setResult(Activity.RESULT_CANCELED, new Intent());
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						popExitConfirm.dismiss();
					}
				});
		popExitConfirm.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER,
				0, 0);
	}

	/**
	 * 按钮调用，返回
	 */

	private void back() {
		String last = webView.getUrl();
		// A current URL containing result=success closes the page without asking.
		if (last != null && last.contains("result=success")) {
			finish();
		} else {
			showCancelDialog();
		}

	}

	/**
	 * 按钮调用，返回
	 */
	@Override
	public void onBackPressed() {
		// The system back key goes through the same success check as the title bar button.
		back();
	}

	private void loadUrl(String url) {
		// Both hosts start equal, so a result sent from the first page is accepted.
		payHost = pageHost = Uri.parse(url).getHost();
		// trafficFee becomes the POST body in the platform default charset; a null extra throws
		// here.
		webView.postUrl(url, trafficFee.getBytes()); // 客户端直接post提交给服务端
	}

	@Override
	public void onPostHandle(int id, Object obj, boolean isSucess,
			int requesttype) {
		super.onPostHandle(id, obj, isSucess, requesttype);
		if (isSucess == true) {
			if (id == 308) {
				ConfigList config = (ConfigList) obj;
				Map<String, Config> configMap = new HashMap<String, Config>();
				if (config.getAllConfig() != null
						&& config.getAllConfig().size() > 0) {
					int size = config.getAllConfig().size();
					for (int i = 0; i < size; i++) {
						Config temp = config.getAllConfig().get(i);
						configMap.put(temp.getKey(), temp);
					}
				}
					// This branch uses the reply's own list, not the app-wide map; a null or empty
					// list falls through to the fixed address.
					if (configMap
							.containsKey("trafficFee_url")) {
						loadUrl(configMap
								.get("trafficFee_url")
								.getValue());
					}else{
						loadUrl("https://che.jtonline.cn/index.php?app=payfine");
					}
			}

		} else {
			if (id == 308) {
				// When the config request fails, the address comes from the app-wide configMap
				// instead.
				Map<String, Config> configMap = IpApplication.getInstance().configMap;
				if (configMap
						.containsKey("trafficFee_url")) {
					loadUrl(configMap
							.get("trafficFee_url")
							.getValue());
				}else{
					loadUrl("https://che.jtonline.cn/index.php?app=payfine");
				}
			}
		}
	}

	// 支付页面点击支付后，App接收到支付结果后的回调
	class PayCallback {
		@JavascriptInterface
		public void onPayResult(final String result) {
			// Interface methods are called off the UI thread, so the result is handled on it
			// through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The result is ignored once the page has moved to a different host than the
					// one the payment was posted to.
					if (!TextUtils.equals(payHost, pageHost)) {
						return;
					}
					// 支付结果处理
					Intent intent = new Intent();
					// The page's result string goes back to the caller under the key "result".
					intent.putExtra("result", result);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}
	}
}
