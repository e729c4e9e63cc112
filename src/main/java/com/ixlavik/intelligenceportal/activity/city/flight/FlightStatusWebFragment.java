/*
 * Shows a fixed mobile flight web page in a WebView with zoom controls, wide-viewport
 * fit-to-screen layout, JavaScript and DOM storage turned on. onCreateView inflates the layout,
 * then init finds the view, configures it and starts the load.
 */
package com.ixlavik.intelligenceportal.activity.city.flight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;

/**
 * 航班状态（WebView）
 * 
 */
public class FlightStatusWebFragment extends BaseFragment {

	/** Root layout */
	View root;
	WebView contentWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.webview, null);
		init();
		return root;
	}

	void init() {
		// Must run first, since every later line uses contentWebView.
		initView();
		WebSettings setting = contentWebView.getSettings();
		setting.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 使html适应屏幕大小
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);// 默认缩放模式
		setting.setSaveFormData(true);
		setting.setJavaScriptEnabled(true);// 启用js
		// A plain WebViewClient keeps link navigation inside this view rather than handing it to
		// an external browser.
		contentWebView.setWebViewClient(new WebViewClient());
		contentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setting.setDomStorageEnabled(true);
		contentWebView.loadUrl("http://m.ctrip.com/webapp/flight");
	}

	void initView() {
		contentWebView = (WebView) root.findViewById(R.id.public_webview);
	}

}
