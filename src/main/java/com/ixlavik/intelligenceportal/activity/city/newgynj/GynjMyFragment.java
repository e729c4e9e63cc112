/*
 * Shows the user's own photo page in a WebView, built from the config key "gynj_mine_web_url" or a
 * default, with the user id appended. Pages are told apart by "type=mine" in the URL. Links
 * followed from that page go through WebViewManager, whose returned WebView becomes the current
 * one, and the right button is hidden on the mine page itself. historyBack either steps back in
 * the manager's stack or, from the mine page, passes back to GynjTabActivity. refresh reloads the
 * starting URL.
 */
package com.ixlavik.intelligenceportal.activity.city.newgynj;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.WebViewManager;

public class GynjMyFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private RelativeLayout layoutLeft, layoutRight;
	private TextView textTitle;
	private WebView webView;
	private ImageButton imageRight;
	private WebViewManager stack;
	private String url = "";
	/**
	 * Assigned in onCreate, so getInstance returns the last created fragment, or null before any
	 * exists.
	 */
	private static GynjMyFragment instance;

	public static GynjMyFragment newInstance() {
		GynjMyFragment fragment = new GynjMyFragment();
		return fragment;
	}

	public static GynjMyFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gynj_my, null);
		if (IpApplication.configMap.containsKey("gynj_mine_web_url")) {
			// The user id is joined directly to the end of the configured value, with no separator
			// added.
			url = IpApplication.configMap.get("gynj_mine_web_url").getValue()
					+ IpApplication.getInstance().getUserId_2();
		} else {
			url = "http://ids.portal.example:8081/app/myPhoto.jsp?type=mine&userId="
					+ IpApplication.getInstance().getUserId_2();
		}

		layoutLeft = (RelativeLayout) rootView.findViewById(R.id.btn_left);
		layoutRight = (RelativeLayout) rootView.findViewById(R.id.btn_right);
		textTitle = (TextView) rootView.findViewById(R.id.text_title);
		imageRight = (ImageButton) rootView.findViewById(R.id.img_right);
		textTitle.setText("我的摄影");

		layoutLeft.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
		// imageRight is reassigned to the share image and made visible.
		imageRight = (ImageButton) rootView.findViewById(R.id.img_right_share);
		imageRight.setVisibility(View.VISIBLE);
		webView = (WebView) rootView.findViewById(R.id.gynj_web);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links followed from the mine page go through the stack; others load in
				// place. Returning true keeps the WebView from loading the URL on its own.
				if (view.getUrl() != null && view.getUrl().contains("type=mine")) {
					webView = stack.loadUrlWithZoom(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				// The right button is hidden on the mine page itself and shown on any other page.
				if (url.contains("type=mine")) {
					layoutRight.setVisibility(View.INVISIBLE);
				} else {
					layoutRight.setVisibility(View.VISIBLE);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		webView.setWebViewClient(wvc);
		// Created after the client is set but before the first load, so link handling and
		// historyBack can already use it.
		stack = new WebViewManager(webView, wvc);
		webView.loadUrl(url);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			historyBack();
			break;
		case R.id.btn_right:
			GynjUtil.getInstance(getActivity()).share(webView);
			break;
		}
	}

	@Override
	public void refresh() {
		// Skips the reload when no view has been created yet.
		if (webView != null) {
			webView.loadUrl(url);
		}
		super.refresh();
	}

	public boolean historyBack() {
		String url = webView.getUrl();

		// With a null URL or on the mine page, back is passed to the tab activity.
		if (url == null || url.contains("type=mine")) {
			GynjTabActivity.getInstance().historyBack();
			return true;
		}
		if (stack.canGoBackInStack()) {
			// The returned WebView replaces the current one, and button visibility follows the
			// same rule as onPageStarted.
			webView = stack.goBack();
			String myurl = webView.getUrl();
			if (myurl.contains("type=mine")) {
				layoutRight.setVisibility(View.INVISIBLE);
			} else {
				layoutRight.setVisibility(View.VISIBLE);
			}
		}
		// Returns true on every path, so the caller treats back as handled.
		return true;
	}
}
