/*
 * Wraps a ShowDetailActivity for a WebView client whose scale-change and page-finished hooks only
 * delegate to the default WebViewClient behavior, so pages load and zoom as usual.
 */
package com.dalravia.realtimeroadstatus;

import android.webkit.WebView;
import com.dalravia.fangxun.ShowDetailActivity;
import android.webkit.WebViewClient;

class ShowDetailWebViewClient extends WebViewClient {

	final ShowDetailActivity activity;

	ShowDetailWebViewClient(ShowDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
