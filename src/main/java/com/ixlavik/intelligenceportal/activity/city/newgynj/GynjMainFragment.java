/*
 * Hosts the home page of a photo web section in a WebView and adjusts the title bar to the page
 * being shown. The start URL comes from the config map key "gynj_home_web_url", with a built-in
 * default. Page kinds are read from "type=home" and "type=list" in the URL. Links followed from a
 * list page go through WebViewManager, which may hand back a different WebView that becomes the
 * current one. historyBack walks that stack back and hands control to GynjTabActivity once the
 * home page, or no page, is showing. The right button's visibility depends on whether the user's
 * real-name state is "0".
 */
package com.ixlavik.intelligenceportal.activity.city.newgynj;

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
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.utils.WebViewManager;

public class GynjMainFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private WebView webView;
	/**
	 * Set in onCreateView to the most recently created fragment; getInstance returns null until
	 * then.
	 */
	private static GynjMainFragment instance = null;
	private RelativeLayout layoutLeft, layoutRight;
	private TextView textTitle;
	private ImageButton imageRight;
	private LayoutInflater mInflater;
	private PopupWindow popup;
	private String url = "";
	private WebViewManager stack;
	private ImageView imgShare;
	private BaseActivity baseActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the resources and share binding used later from callbacks.
		baseActivity = (BaseActivity) getActivity();
	}

	public static GynjMainFragment newInstance() {
		GynjMainFragment fragment = new GynjMainFragment();
		return fragment;
	}

	public static GynjMainFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.gynj_main, null);
		// A configured URL takes priority over the built-in default.
		if (IpApplication.configMap.containsKey("gynj_home_web_url")) {
			url = IpApplication.configMap.get("gynj_home_web_url").getValue();
		} else {
			url = "http://www.portal.example/photo/index.html?type=home";
		}
		imgShare = (ImageView) rootView.findViewById(R.id.imgShare);
		layoutLeft = (RelativeLayout) rootView.findViewById(R.id.btn_left);
		layoutRight = (RelativeLayout) rootView.findViewById(R.id.btn_right);
		textTitle = (TextView) rootView.findViewById(R.id.text_title);
		imageRight = (ImageButton) rootView.findViewById(R.id.img_right_main);
		imageRight.setVisibility(View.VISIBLE);
		webView = (WebView) rootView.findViewById(R.id.gynj_web);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only navigation from a list page is pushed through the manager's stack; anywhere
				// else the same view simply loads the link. Returning true means the WebView never
				// loads the URL on its own.
				if (view.getUrl() != null && view.getUrl().contains("type=list")) {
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
				// When the real-name state is anything other than "0", the menu button is hidden
				// on home and list pages; otherwise it is shown.
				if (!"0".equals(IpApplication.getInstance().getRealNameState())
						&& (url.contains("type=list") || url.contains("type=home"))) {
					layoutRight.setVisibility(View.INVISIBLE);
				} else {
					layoutRight.setVisibility(View.VISIBLE);
				}
				if (url.contains("type=home")) {
					imgShare.setVisibility(View.GONE);
					if (!"0".equals(IpApplication.getInstance()
							.getRealNameState())) {
						// Builds right-aligned, vertically centred params with a right margin from
						// R.dimen.right; the share icon still stays GONE on every page start.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						lp.rightMargin = baseActivity.getResources()
								.getDimensionPixelOffset(R.dimen.right);
						imgShare.setLayoutParams(lp);
					}
				} else {
					imgShare.setVisibility(View.GONE);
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
		// The manager gets the same client, so pages it opens receive the same handling.
		stack = new WebViewManager(webView, wvc);
		webView.setWebViewClient(wvc);
		layoutLeft.setOnClickListener(this);
		layoutRight = (RelativeLayout) rootView.findViewById(R.id.btn_right);
		layoutRight.setOnClickListener(this);
		// Loaded last, after the client is set, so the first page start already updates the title
		// bar.
		webView.loadUrl(url);
		mInflater = inflater;
		textTitle.setText("光影南京");
		imgShare.setOnClickListener(this);
		imgShare.setVisibility(View.GONE);
		return rootView;
	}

	/**
	 * Works as a toggle: a tap while the popup is open only closes it.
	 */
	private void showPopWindow(View v) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return;
		}
		View popView = mInflater.inflate(R.layout.gynj_popup, null);
		LinearLayout popshare = (LinearLayout) popView
				.findViewById(R.id.gynj_popshare);
		ImageView popline = (ImageView) popView.findViewById(R.id.gynj_popline);
		LinearLayout popmy = (LinearLayout) popView
				.findViewById(R.id.gynj_popmy);

		// Appending "" turns a null URL into the text "null", so the contains checks below never
		// see null.
		String url = webView.getUrl() + "";

		// With a state other than "0", only the share entry stays; with "0", the share entry is
		// hidden on home and list pages.
		if (!"0".equals(IpApplication.getInstance().getRealNameState())) {
			popline.setVisibility(View.GONE);
			popmy.setVisibility(View.GONE);
		} else if (url.contains("type=home") || url.contains("type=list")) {
			popshare.setVisibility(View.GONE);
		}
		popshare.setOnClickListener(this);
		popmy.setOnClickListener(this);

		// Focusable, with a background drawable and outside touches enabled, so a tap outside the
		// popup dismisses it.
		popup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setOutsideTouchable(true);
		int off = getActivity().getResources().getDimensionPixelSize(
				R.dimen.gynj_pop_yoff);
		popup.showAsDropDown(v, 0, off);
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
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			historyBack();
			break;
		case R.id.btn_right:
			showPopWindow(v);
			break;
		case R.id.gynj_popshare:
			GynjUtil.getInstance(getActivity()).share(webView);
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.gynj_popmy:
			GynjTabActivity.getInstance().changeTab(1);
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.imgShare:
			ShareHelper.getInstance().bindShareButton(baseActivity, "csgynj");
			break;
		}
	}

	/**
	 * Always returns true, meaning the back action was handled here.
	 */
	public boolean historyBack() {
		String url = webView.getUrl();
		// With no page yet, or on the home page, the tab activity handles back instead.
		if (url == null || url.contains("type=home")) {
			GynjTabActivity.getInstance().historyBack();
			return true;
		}
		if (stack.canGoBackInStack()) {
			// The manager may return a different WebView, which becomes the current one; button
			// visibility is then recomputed with the same rule as onPageStarted.
			webView = stack.goBack();
			String myurl = webView.getUrl();
			if (!"0".equals(IpApplication.getInstance().getRealNameState())
					&& (myurl.contains("type=list") || myurl.contains("type=home"))) {
				layoutRight.setVisibility(View.INVISIBLE);
			} else {
				layoutRight.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}
}
