/*
 * Shows a search web page in a WebView, with a back button, a title and a right-hand menu button.
 * Links followed from a page whose URL contains "type=search" go through WebViewManager, which
 * returns the WebView now in use, so the webView field can change over time; other links load in
 * place. Back handling either steps back through that manager or asks GynjTabActivity to leave the
 * search tab. The right button opens a popup whose entries depend on the current URL and the
 * real-name state from IpApplication.
 */
package com.ixlavik.intelligenceportal.activity.city.newgynj;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.WebViewManager;

public class GynjSearchFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Set on every onCreateView, so getInstance returns null until a view has been created and
	 * afterwards returns the most recently created fragment.
	 */
	private static GynjSearchFragment instance;
	private LayoutInflater mInflater;
	private View v;
	private RelativeLayout layoutLeft;
	private RelativeLayout layoutRight;
	private TextView textTitle;
	private ImageButton imageRight;

	private WebView webView;
	/**
	 * Resolved in onCreateView and reloaded by refresh.
	 */
	private String url = "";
	
	private WebViewManager stack;
	
	public static GynjSearchFragment newInstance() {
		GynjSearchFragment fragment = new GynjSearchFragment();
		return fragment;
	}
	
	public static GynjSearchFragment getInstance() {
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		this.mInflater = mInflater;
		v = mInflater.inflate(R.layout.gynj_search, null);
		// A configured "gynj_search_web_url" value takes precedence over the built-in default.
		if (IpApplication.configMap.containsKey("gynj_search_web_url")) {
			url = IpApplication.configMap.get("gynj_search_web_url").getValue();
		} else {
			url = "http://ids.city.example:8081/12345/gynjApp/searchResult.jsp?type=search";
		}
		layoutLeft = (RelativeLayout)v.findViewById(R.id.btn_left);
		layoutRight = (RelativeLayout)v.findViewById(R.id.btn_right);
		textTitle = (TextView)v.findViewById(R.id.text_title);
		imageRight = (ImageButton)v.findViewById(R.id.img_right_main);
		imageRight.setVisibility(View.VISIBLE);
		webView = (WebView) v.findViewById(R.id.gynj_web);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		WebViewClient webViewClient = new	WebViewClient(){
			// From a "type=search" page the link goes through the manager, and the field takes
			// whatever WebView it returns. From any other page the link loads in the same view.
			// Returning true stops the WebView from also loading the link itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(view.getUrl()!=null&&view.getUrl().contains("type=search")){
					webView = stack.loadUrlWithZoom(url);
				}else{
					view.loadUrl(url);
				}
				return true;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				// Hides the menu button only when the real-name state is not "0" and the page
				// being started is a "type=search" page. In every other case the button is
				// visible.
				if(!"0".equals(IpApplication.getInstance().getRealNameState())&&url.contains("type=search")){
					layoutRight.setVisibility(View.INVISIBLE);
				}else{
					layoutRight.setVisibility(View.VISIBLE);
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				super.onPageFinished(view, url);
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		webView.setWebViewClient(webViewClient);
		// Created after the client is set, so the manager is given the same client instance.
		stack = new WebViewManager(webView,webViewClient);
		layoutLeft.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
		webView.loadUrl(url);
		textTitle.setText("搜索");
		return v;
	}
	
	@Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
	}
	
	@Override
	public void refresh() {
		// Before onCreateView has run there is no WebView, so only the base refresh happens.
		// Otherwise the configured start URL is reloaded, not the current page.
		if (webView != null) {
			webView.loadUrl(url);
		}
		super.refresh();
	}
	
	/**
	 * Always returns true. On a null URL or a "type=search" page, the tab activity decides where
	 * back goes. Elsewhere, back steps through the manager only if its stack allows, and the menu
	 * button is updated with the same rule as onPageStarted.
	 */
	public boolean historyBack() {
		String url = webView.getUrl();
		if (url == null || url.contains("type=search")) {
			GynjTabActivity.getInstance().historyBack();
			return true;
		} else {
			if (stack.canGoBackInStack()) {
				webView = stack.goBack();
				String newUrl = webView.getUrl();
				if(!"0".equals(IpApplication.getInstance().getRealNameState())&&newUrl.contains("type=search")){
					layoutRight.setVisibility(View.INVISIBLE);
				}else{
					layoutRight.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
	}
	
	private PopupWindow popup;
	/** 
	 * 显示分享列表弹出版
	 */
	private void showPopWindow(View view) {
		// A second press on the menu button closes an open popup instead of opening another.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return;
		}
		View outerView = mInflater.inflate(R.layout.gynj_popup, null);
		LinearLayout shareLayout = (LinearLayout)outerView.findViewById(R.id.gynj_popshare);
		ImageView orderLine = (ImageView)outerView.findViewById(R.id.gynj_popline);
		
		LinearLayout myLayout = (LinearLayout)outerView.findViewById(R.id.gynj_popmy);
		if (!"0".equals(IpApplication.getInstance().getRealNameState())) {
			orderLine.setVisibility(View.GONE);
			myLayout.setVisibility(View.GONE);
		}
		// Concatenating with "" turns a null URL into the string "null", so contains cannot throw.
		String url = "" + webView.getUrl();
		if(url.contains("type=search")){//主页面不能分享
			shareLayout.setVisibility(View.GONE);
		}
		shareLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);
		popup = new PopupWindow(outerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable lets the outside-touch setting dismiss the popup.
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(view, 0, getActivity().getResources().getDimensionPixelSize(
				R.dimen.gynj_pop_yoff));
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			historyBack();
			break;
		case R.id.btn_right:
			showPopWindow(layoutRight);
			break;
		case R.id.gynj_popshare:
			// Shares the current WebView, which may be one returned by the manager rather than the
			// first one.
			GynjUtil.getInstance(getActivity()).share(webView);
			if(popup!=null&&popup.isShowing()){
				popup.dismiss();
			}
			break;
		case R.id.gynj_popmy:
			// Tab 1 is GynjTabActivity.FRAGMENT_MY.
			GynjTabActivity.getInstance().changeTab(1);
			if(popup!=null&&popup.isShowing()){
				popup.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
