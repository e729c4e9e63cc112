/*
 * Shows the violation payment notice page in a WebView, with a fixed title and only a back button.
 * initView loads the address stored under trafficFee_tip_url in the app-wide configMap. When a
 * config reply with request id 308 arrives, onPostHandle reads the same key from that reply's list
 * and loads it again.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

public class ServiceDeclareActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView webView;
	private RelativeLayout layoutBack;
	private RelativeLayout butRight;
	private TextView textTitle;
	private RequestSender http;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_web);
		initView();

	}

	private void initView() {
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("违章代缴");
		layoutBack = (RelativeLayout) findViewById(R.id.btn_left);
		layoutBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.voice_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Every link opens in this same WebView; returning true tells it the load has been
			// handled.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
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
		butRight = (RelativeLayout) findViewById(R.id.btn_refresh);
		// The shared voice_web layout's refresh button is hidden on this page.
		butRight.setVisibility(View.GONE);
		http = new RequestSender(this, mHandler);
		// Without this key the WebView stays blank until a config reply supplies it.
		if (IpApplication.getInstance().configMap
				.containsKey("trafficFee_tip_url")) {
			loadUrl(IpApplication.getInstance().configMap
					.get("trafficFee_tip_url").getValue());
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		// Only the back button is wired to this listener.
		case R.id.btn_left:
			finish();
			break;
		}
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void onPostHandle(int id, Object obj, boolean isSucess,
			int requesttype) {
		super.onPostHandle(id, obj, isSucess, requesttype);
		if (isSucess == true) {
			if (id == 308) {
				ConfigList config = (ConfigList) obj;
				// The reply's list becomes a key-to-Config map, and a later entry replaces an
				// earlier one with the same key. A null or empty list loads nothing.
				Map<String, Config> configMap = new HashMap<String, Config>();
				if (config.getAllConfig() != null
						&& config.getAllConfig().size() > 0) {
					int size = config.getAllConfig().size();
					for (int i = 0; i < size; i++) {
						Config temp = config.getAllConfig().get(i);
						configMap.put(temp.getKey(), temp);
					}
					if (configMap
							.containsKey("trafficFee_tip_url")) {
						loadUrl(configMap
								.get("trafficFee_tip_url")
								.getValue());
					}
				}
			}

		}
	}
}
