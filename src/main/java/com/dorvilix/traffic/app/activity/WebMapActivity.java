package com.dorvilix.traffic.app.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.util.Constant;

/**
 * A route on the bus server's map page: extras "data", "startlon", "startlat", "stoplon",
 * "stoplat" and "type". The waiting layout shows until the page has loaded (WaitLayoutHidingClient).
 */
public class WebMapActivity extends BaseActivity implements View.OnClickListener {
	View waitLay;

	@Override
	protected int getId() {
		return R.layout.st_activity_web_map;
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.st_tab_two_name);
		waitLay = findViewById(R.id.waitLay);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WaitLayoutHidingClient(this));
		Uri.Builder url = Uri.parse(Constant.SERVER_URL + "/map").buildUpon();
		for (String key : new String[] { "type", "startlon", "startlat", "stoplon", "stoplat", "data" }) {
			String value = getIntent().getStringExtra(key);
			url.appendQueryParameter(key, value == null ? "" : value);
		}
		webView.loadUrl(url.build().toString());
	}

	@Override
	protected void addListener() {
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private static class WaitLayoutHidingClient
			extends WebViewClient
	{
		final WebMapActivity activity;

		WaitLayoutHidingClient(WebMapActivity activity)
		{
			this.activity = activity;
		}

		public void onPageFinished(WebView view, String url)
		{
			// The waiting layout is removed once the page finishes loading.
			this.activity.waitLay.setVisibility(View.GONE);
		}
	}
}
