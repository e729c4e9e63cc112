package com.ixlavik.intelligenceportal.activity.pronunciation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.baidu.location.BDLocation;
import com.galtaria.app.PaymentTask;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.cropimg.ImageSavePopup;
import com.ixlavik.intelligenceportal.cropimg.ImageSavePopup.SaveImageTask;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.zxing.client.android.CaptureActivity;
import com.gardetia.filechooser.FileChooserPopup;
import com.gardetia.webcache.WebCache;
import java.util.List;

public class MoudleWebActivity extends BaseActivity {

	private WebView webView;
	private WebViewManager stack;

	private String url;
	private ProgressBar progress_Bar;
	PaymentTask task = new PaymentTask(this);
	private TextView textTitle;
	private String title;
	private ImageSavePopup longClickPopup;

	// ------文件上传-------
	private WebView fileUploadWebView;
	private ValueCallback<Uri> fileuploadFilePathCallbackNew;
	private ValueCallback<Uri[]> fileuploadFilePathCallback;
	private WebChromeClient.FileChooserParams fileuploadFileChooserParams;

	private FileChooserPopup mPickFilePopupWindow;// 选择文件
	// ------文件上传-------

	private RelativeLayout no_tip;

	private RelativeLayout video_fullscreencontent;

	private String userAgent = null;

	private BDLocation mLastLocation = null;

	boolean alipayH5NativeEnabled = false;

	private boolean webcacheEnabled = true;

	private String backUrl = null;

	private void initWebViewConfig() {

		WebSettings settings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 相应js
																				// window.open、window.close
		webView.getSettings().setSupportMultipleWindows(true);// 支持多窗口 open close
																// 形式

		// /WebViewClient
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			@Nullable
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				if (webcacheEnabled) {
					WebResourceResponse response = WebCache.interceptRequest(request);
					if (response != null) {
						return response;
					}
					return super.shouldInterceptRequest(view, request);
				}
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				if (url.startsWith("https://wx.tenpay.com/")) {
					return false;
				}

				boolean isIntercepted = false;

				if (alipayH5NativeEnabled) {
					// 判断该url是否支持支付宝的H5支付
					final PayTask task = new PayTask(MoudleWebActivity.this);
					isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
						@Override
						public void onPayResult(final H5PayResultModel result) {
							// 支付结果返回
							final String url = result.getReturnUrl();

							if (!TextUtils.isEmpty(url)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										view.loadUrl(url);
									}
								});
							}
						}
					});
				}

				// 支持支付宝的H5支付
				if (isIntercepted) {
					return true;
				} else {
					MoudleWebActivity.this.loadUrl(view, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				no_tip.setVisibility(View.INVISIBLE);
				stack.injectJsInterfacesIfNeeded();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);

				if (backUrl == null && !checkUploadImg(url)) {
					boolean loadurlhash = loadUrlHash(view, url);
					if (loadurlhash) {
						view.setTag(R.id.layout, loadurlhash);
					}
				} else if (backUrl != null) {
					backUrl = null;
				} else {
					if (webView.getUrl().contains("#/")) {
						view.setTag(R.id.layout, null);
					} else
						view.setTag(R.id.layout, true);
				}

				stack.showCurrentWebView();

				parseUrl(webView.getUrl());
				stack.injectJsInterfacesIfNeeded();

				checkGpsInfo();

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				no_tip.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);

				stack.revealCurrentWebView();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				stack.injectJsInterfacesIfNeeded();
				super.onLoadResource(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				stack.injectJsInterfacesIfNeeded();
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		};

		stack = new WebViewManager(webView, webViewClient);
		stack.progressBar = progress_Bar;
		stack.addJavascriptInterface(new ShareInterface(), "znmh");
		stack.addJavascriptInterface(new HelloBikeInterface(), "HBJsBridge");// 共享单车
		stack.addJavascriptInterface(new ImageSaveInterface(), "ZnmhJsBridge");
		stack.addJavascriptInterface(new MobikeInterface(), "mynanjing");
		stack.addJavascriptInterface(new AuthInterface(), "auth");
		stack.addJavascriptInterface(new EsscInterface(), "essc");
		stack.configureWebView(webView);

		// 文件上传
		stack.filePickerListener = new WebViewManager.FilePickerListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onShowPicDialog(final WebView view, final ValueCallback<Uri[]> uriValueCallback, final WebChromeClient.FileChooserParams fileuploadFileChooserParams) {

				MoudleWebActivity.this.fileUploadWebView = view;
				MoudleWebActivity.this.fileuploadFilePathCallback = uriValueCallback;
				MoudleWebActivity.this.fileuploadFileChooserParams = fileuploadFileChooserParams;

				String types = "";
				String[] acceptType = MoudleWebActivity.this.fileuploadFileChooserParams.getAcceptTypes();
				if (acceptType != null && acceptType.length > 0) {
					for (int i = 0; i < acceptType.length; i++) {

						types += acceptType[i];

						if (i != acceptType.length - 1) {
							types += ",";
						}
					}
				}

				boolean iscapture = false;
				if (Build.VERSION.SDK_INT >= 21) {
					iscapture = fileuploadFileChooserParams.isCaptureEnabled();
				}
				mPickFilePopupWindow = new FileChooserPopup(MoudleWebActivity.this, types, iscapture) {
					@Override
					public void onCancel() {
						if (MoudleWebActivity.this.fileuploadFilePathCallback != null) {
							MoudleWebActivity.this.fileuploadFilePathCallback.onReceiveValue(new Uri[] {});
							MoudleWebActivity.this.fileuploadFilePathCallback = null;
						}
						if (MoudleWebActivity.this.fileuploadFilePathCallbackNew != null) {
							MoudleWebActivity.this.fileuploadFilePathCallbackNew.onReceiveValue(null);
							MoudleWebActivity.this.fileuploadFilePathCallbackNew = null;
						}
						super.onCancel();
					}
				};
				mPickFilePopupWindow.show();
				// 隐藏键盘
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onShowPicDialog(final ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				MoudleWebActivity.this.fileUploadWebView = MoudleWebActivity.this.webView;
				MoudleWebActivity.this.fileuploadFilePathCallbackNew = uploadFile;

				boolean iscapture = (capture != null && !capture.equals("")) ? true : false;
				mPickFilePopupWindow = new FileChooserPopup(MoudleWebActivity.this, acceptType, iscapture) {
					@Override
					public void onCancel() {

						if (MoudleWebActivity.this.fileuploadFilePathCallback != null) {
							MoudleWebActivity.this.fileuploadFilePathCallback.onReceiveValue(new Uri[] {});
							MoudleWebActivity.this.fileuploadFilePathCallback = null;
						}
						if (MoudleWebActivity.this.fileuploadFilePathCallbackNew != null) {
							MoudleWebActivity.this.fileuploadFilePathCallbackNew.onReceiveValue(null);
							MoudleWebActivity.this.fileuploadFilePathCallbackNew = null;
						}
						super.onCancel();
					}
				};
				// 隐藏键盘
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};

		// 长按识别二维码
		WebViewManager manager = this.stack;
		View.OnLongClickListener longClickListener = manager.longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (v instanceof WebView) {
					final WebView webview = (WebView) v;

					longClickPopup = ImageSavePopup.create(MoudleWebActivity.this);
					longClickPopup.saveImageLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							longClickPopup.dismiss();
							SaveImageTask task = new SaveImageTask(longClickPopup, longClickPopup.lastResult);
							ExecutorPools.asyncTaskExecutor.execute(task);
						}
					});
					longClickPopup.barcodeLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							longClickPopup.dismiss();
							requestQrCode(longClickPopup.barcodeResult);
						}
					});

					WebView.HitTestResult result = webview.getHitTestResult();

					if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						String imgUrl = result.getExtra();
						longClickPopup.lastResult = imgUrl;
						longClickPopup.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

						Bitmap bitmap = captureScreen(webview);
						longClickPopup.parseBarcodeAsync(bitmap);
					}
				}
				return false;
			}
		};
		if (manager.currentWebView != null) {
			manager.currentWebView.setOnLongClickListener(longClickListener);
		}

		this.stack.fullscreenListener = new WebViewManager.FullscreenListener() {
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				try {
					video_fullscreencontent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					// 跟随传感器旋转
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					// 全屏
					setFullScreen(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHideCustomView() {
				try {

					video_fullscreencontent.removeAllViews();

					// 设置竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// 取消全屏
					setFullScreen(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		this.stack.markerListener = new WebViewManager.WebViewMarker() {
			@Override
			public void onReceiveTitle(WebView view, String title) {
				if (!"".equals(title)) {
					textTitle.setText("" + (stack.tags.containsKey(view.hashCode() + view.getUrl()) ? stack.tags.get(view.hashCode() + view.getUrl()) : ""));
				} else {
					textTitle.setText(MoudleWebActivity.this.title + "");
				}
			}
		};

		webView.setWebViewClient(webViewClient);

		webView.requestFocus();
	}

	private void checkGpsInfo() {
		try {
			if (mLastLocation != null) {
				if (isLocationRequired(webView.getUrl())) {
					jsCallback(webView, "javascript:moveTo(" + mLastLocation.getLongitude() + "," + mLastLocation.getLatitude() + ",0)", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkAlipayH5Native(String url) {
		if (url.contains("alipayH5NativeEnabled=true")) {
			return true;
		}
		return false;
	}



	private String checkGpsStatusInfo(String url) {
		if (url.contains("gpson=-1")) {
			LocationManager manager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean net = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			url = url.replace("gpson=-1", "gpson=" + (gps || net ? "1" : "0"));
		}
		return url;
	}

	private boolean loadUrl(WebView webView, String main_url) {

		if (checkIntent(main_url)) {
			return true;
		}

		if (checkTypeInfo(main_url))
			return true;

		if (checkNavicationInstalled()) {
			return true;
		}

		if (checkZnmh(main_url)) {
			return true;
		}

		if (checkAlipays(main_url)) {
			return true;
		}

		if (checkOtherUrlSchemas(main_url))
			return true;

		if (!checkUrl(webView.getUrl(), main_url)) {
			this.webView = stack.loadUrlInCurrentOrNew(main_url);
		} else {
			this.webView.loadUrl(main_url);
		}

		if (userAgent != null) {
			this.webView.getSettings().setUserAgentString(userAgent);
		}

		updateTitle(main_url);
		updateTitleColor(main_url);
		return false;
	}

	private boolean checkNavicationInstalled() {

		WebParam params = getParam("navigatorList");

		if (params != null && "true".equals(params.getValue())) {
			// 导航是否安装
			boolean hasBaiDuNavigate = false;
			boolean hasGaoDeNavigate = false;

			List<PackageInfo> packages = this.getPackageManager().getInstalledPackages(0);
			if (packages != null) {
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					String packageName = packageInfo.packageName;
					if ("com.baidu.BaiduMap".equals(packageName)) {
						hasBaiDuNavigate = true;
					} else if ("com.autonavi.minimap".equals(packageName)) {
						hasGaoDeNavigate = true;
					}

					if (hasBaiDuNavigate && hasGaoDeNavigate) {
						break;
					}
				}
			}
			jsCallback(webView, "javascript:navigatorList('" + hasBaiDuNavigate + "','" + hasGaoDeNavigate + "')", null);
			return true;
		}
		return false;
	}

	private boolean checkOtherUrlSchemas(String url) {
		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= 15) {
					intent.setSelector(null);
				}
				startActivity(intent);
				return true;
			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理 Hash 路由地址，地址被拦截处理时返回 true
	 * 
	 * @param webView
	 * @param url
	 */
	private boolean loadUrlHash(WebView webView, String url) {
		if (url.contains("#") && url.indexOf("#") != 0 && url.substring(url.indexOf("#") - 1, url.indexOf("#")).equals("=")) {
			return false;
		}
		if (url.contains("#") && url.contains("?")) {
			if (url.indexOf("#") < url.length() - 1) {
				url = url.substring(url.indexOf("#") + 1, url.length());
			}
			boolean checkIntent = checkIntent(url);
			if (checkIntent)
				return true;
			boolean checkTypeInfo = checkTypeInfo(url);
			if (checkTypeInfo) {
				return true;
			}
			boolean checkZnmh = checkZnmh(url);
			if (checkZnmh) {
				return true;
			}
			boolean checkAlipays = checkAlipays(url);
			if (checkAlipays) {
				return true;
			}
			updateTitle(url);
			updateTitleColor(url);

			return false;
		}
		return false;
	}

	private boolean checkAlipays(String url) {
		if (url.startsWith("alipays://")) {
			if (isAliPayInstalled()) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.setPackage("com.eg.android.AlipayGphone");
				startActivity(intent);
			} else {
				Toast.makeText(this, "未安装支付宝", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	private Signature[] getRawSignature(Context context, String packageName) {
		if ((packageName == null) || (packageName.length() == 0)) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			if (packageInfo == null) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return packageInfo.signatures;
	}

	private boolean isAliPayInstalled() {

		String[] signs = getSigns("com.eg.android.AlipayGphone");

		if (signs != null && signs.length > 0) {
			for (int i = 0; i < signs.length; i++) {
				if ("406d5150e64381124a7e8569f9784ed0".equals(signs[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private String[] getSigns(String packageName) {
		try {
			Signature[] sigs = getRawSignature(this, packageName);
			if ((sigs != null) && (sigs.length > 0)) {
				String[] signStrings = new String[sigs.length];
				for (int i = 0; i < signStrings.length; i++) {
					signStrings[i] = getMessageDigest(sigs[i].toByteArray());
				}
				return signStrings;
			}
		} catch (Exception e) {
		}
		return null;

	}

	class HelloBikeInterface {

		@JavascriptInterface
		public void scanQR(String callback) {
			helloBikeCallback = callback;

			Intent i = new Intent(MoudleWebActivity.this, CaptureActivity.class);
			i.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
			i.putExtra("title", "扫一扫");
			i.putExtra("description", "将二维码放框内，即可自动扫描");
			i.putExtra("showbottom", false);
			i.putExtra("textcolor", MoudleWebActivity.this.getResources().getColor(R.color.color_new_tool));
			startActivityForResult(i, 2);
			BytedanceInterface.openScanning(title + "");

		}
	}

	public static class WebParam {
		private String name;
		private String value;

		public String getName() {
			return "" + name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return "" + value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
