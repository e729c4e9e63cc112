/*
 * Loads a URL passed in the launching intent into the WebView and shows an optional
 * intent-supplied title. onCreate reads the extras, setupPage may sync cookies and then loads the
 * start URL, and onPageLoaded sets and shortens the title. Every navigation is routed back into
 * the same WebView.
 */
package com.mivaro.epafusion.h5;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mivaro.epafusion.base.EPAPluginH5BaseActivity;
import com.mivaro.epafusion.cookie.CookieSyncUtils;

/**
 * 通用H5加载页面类，加载通过intent传入的URL地址
 */
public class CommonH5Activity extends EPAPluginH5BaseActivity {

	/***
	 * 通过intent传入的 加载页面的URL
	 */
	public String url;

	/**
	 * 通过intent传入的 title
	 */
	public String pageTitle2;

	private boolean syncCookie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read only when a "url" string is present. Otherwise url stays null and
		// the title and cookie flag keep their defaults. They are filled before super.onCreate is
		// called.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getString("url") != null) {
			url = getIntent().getExtras().getString("url");
			pageTitle2 = getIntent().getStringExtra("title");
			syncCookie = getIntent().getBooleanExtra("cookie", false);
		}
		setPageTitle("通用H5加载");
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getStartUrl() {
		return url;
	}

	@Override
	public boolean handleUrlOverride(WebView view, String urlToLoad) {
		// Every requested URL is loaded in this activity's own webView, and returning true reports
		// the navigation as handled here.
		webView.loadUrl(urlToLoad);
		return true;
	}

	@Override
	public void setupPage() {
		// Cookies are synced when the intent asked for it, or whenever CookieSyncUtils reports we
		// are not inside that app.
		if(syncCookie || !CookieSyncUtils.isSnEbuyApp()){// 要求同步cookie或不在宿主App内时，先同步cookie
			CookieSyncUtils.syncCookies(hostActivity, getStartUrl());
		}
		webView.loadUrl(getStartUrl());
	}

	@Override
	public void onPageLoaded() {
		super.onPageLoaded();
		// 设置标题

		if(!TextUtils.isEmpty(pageTitle2)){
			titleBar.setTitleText(pageTitle2);
		}
		// 如果字数太多则只显示6个字符 后面显示 ..
		if (!TextUtils.isEmpty(titleBar.getStringTitle()) && titleBar.getStringTitle().length() > 6){
			String title = titleBar.getStringTitle();
			StringBuilder sb = new StringBuilder();
			sb.append(title.substring(0, 6));
			sb.append("..");
			titleBar.setTitleText(sb.toString());
		}
	}

}
