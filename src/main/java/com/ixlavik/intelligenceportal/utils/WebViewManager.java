/*
 * Keeps a stack of WebViews that share one container, with the top one held in currentWebView.
 * openUrlInNewWebView creates, configures and pushes a view. goBack first steps back through the
 * top page's history, then pops and destroys windows until a visible one is on top. Java objects
 * are exposed to page scripts through a bridge. On API 17 and later they are registered natively.
 * Below that, an injected script defines window objects whose methods call prompt() with a
 * "MyApp:"-prefixed JSON message, which onJsPrompt routes back into reflective calls. The manager
 * also owns page dialogs, the progress bar, cached titles and a load timeout.
 */
package com.ixlavik.intelligenceportal.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint warning for the setJavaScriptEnabled(true) call in configureWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class WebViewManager {
	/**
	 * Marks a prompt() message as a bridge call: appendInterfaceScript writes it in front of the
	 * JSON, and handleJsBridgeCall strips it before parsing. Prompts without it get an ordinary
	 * dialog.
	 */
	private static final String JS_NATIVE_BRIDGE_PREFIX = "MyApp:";

	/**
	 * viewgroup
	 */
	private ViewGroup container;

	/**
	 * layoutparams
	 */
	private ViewGroup.LayoutParams layoutParams;

	/**
	 * webviewclient
	 */
	private WebViewClient webViewClient;

	/**
	 * 当前显示的webview
	 */
	public WebView currentWebView;

	/**
	 * 记录坐标位置
	 */
	private float touchX = -1;
	/**
	 * touchX and touchY hold the last finger position inside any configured view, and -1 means no
	 * touch is in progress.
	 */
	private float touchY = -1;

	/**
	 * js桥
	 */
	private Map<String, Object> jsInterfaces = new HashMap<String, Object>();

	/**
	 * 最大窗口数
	 */
	public int maxWindows = -1;

	/**
	 * Optional; onProgressChanged shows it while a page loads and hides it again at 100.
	 */
	public ProgressBar progressBar;
	// 长按监听
	public View.OnLongClickListener longClickListener;
	public FullscreenListener fullscreenListener;
	public HashMap<Object, String> tags = new HashMap<Object, String>();
	public WebViewMarker markerListener;
	/**
	 * When null, onShowFileChooser returns false and openFileChooser does nothing, so no file can
	 * be chosen.
	 */
	public FilePickerListener filePickerListener;

	// -----------js interface property-------------
	/**
	 * below is property for js interface
	 */
	private static final String[] objectMethodNames = "getClass,hashCode,notify,notifyAll,equals,toString,wait"
			.split(",");
	/**
	 * Cached result of buildInjectScript, used only below API 17; it stays null while no
	 * interfaces are registered.
	 */
	private String injectScript = null;
	// ------------------

	/**
	 * 下载监听
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
				long contentLength) {
			// Hands the download URL to whatever app handles ACTION_VIEW; when none can start, a
			// short toast is shown instead.
			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				currentWebView.getContext().startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(currentWebView.getContext(), "无法打开下载链接", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * webview stack
	 */
	public Stack<WebView> webViewStack = new Stack<WebView>();

	/**
	 * 构造函数
	 * @param webView
	 * @param webViewClient
	 */
	public WebViewManager(WebView webView, WebViewClient webViewClient) {
		// The first view's layout params and parent are reused for every later window, so this
		// view must already be attached to a ViewGroup.
		layoutParams = webView.getLayoutParams();
		container = (ViewGroup) webView.getParent();
		this.webViewClient = webViewClient;
		// The first view sits at the bottom of the stack; popWebView and goBack never remove the
		// last view left.
		webViewStack.push(webView);
		this.currentWebView = webView;

		removeSearchBoxBridge(webView);
	}

	// -----------------包含内部接口-------------------------
	/**
	 * 添加js接口
	 * @param javascriptInterfaceObj
	 * @param interfaceName
	 */
	public void addJavascriptInterface(Object javascriptInterfaceObj, String interfaceName) {
		// Stored for every view created later. On API 17+ it is added to the current view at once;
		// below that only the injected script exposes it.
		this.jsInterfaces.put(interfaceName, javascriptInterfaceObj);
		if (isJellyBeanMr1OrLater() && currentWebView != null) {
			currentWebView.addJavascriptInterface(javascriptInterfaceObj, interfaceName);
		}
	}

	/**
	 * On API 11 to 16 it removes the interface named searchBoxJavaBridge_ and returns true; on any
	 * other level it does nothing and returns false.
	 */
	private static boolean removeSearchBoxBridge(WebView webView) {
		if (isHoneycombOrLater() && !isJellyBeanMr1OrLater()) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			return true;
		}

		return false;
	}

	private static boolean isHoneycombOrLater() {
		return (Build.VERSION.SDK_INT >= 11);
	}

	private static boolean isJellyBeanMr1OrLater() {
		return (Build.VERSION.SDK_INT >= 17); // 17
	}

	/**
	 * 隐藏当前webview
	 */
	private void hideCurrentWebView() {
		if (currentWebView != null) {
			currentWebView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示当前webview
	 */
	public void showCurrentWebView() {
		if (currentWebView != null) {
			currentWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示当前webview
	 */
	public void revealCurrentWebView() {
		if (currentWebView != null) {
			currentWebView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 关闭窗口与前一个窗口可显示
	 */
	private WebView closeWindowsUntilVisible() {
		// Pops and destroys the top view, makes the new top current and resumes it, and stops once
		// that view is visible or only one is left. Example: with [A visible, B invisible, C] it
		// removes C and then B and returns A. The view it returns is always made visible.
		WebView w = null;
		while (this.webViewStack.size() > 1) {
			w = this.webViewStack.pop();
			destroyWebView(w);
			currentWebView = this.webViewStack.get(webViewStack.size() - 1);

			// Balances the onPause that openUrlInNewWebView applied when this view was covered.
			currentWebView.onResume();
			if (currentWebView.getVisibility() == View.VISIBLE) {
				break;
			}
		}
		currentWebView.setVisibility(View.VISIBLE);
		return currentWebView;
	}

	/**
	 * configure webview
	 * @param view
	 */
	public void configureWebView(WebView view) {
		// Every view gets the same WebViewClient, the same settings and the same listeners, so all
		// windows behave alike.
		view.setWebViewClient(webViewClient);

		view.getSettings().setJavaScriptEnabled(true);
		// Pages are always fetched from the network, never from the cache.
		view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		view.getSettings().setGeolocationEnabled(true);
		view.getSettings().setDomStorageEnabled(true);

		view.getSettings().setSupportZoom(true); // 支持缩放
		view.getSettings().setBuiltInZoomControls(true); // 显示放大缩小的按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets media start playing without a user tap.
			view.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		view.getSettings().setUseWideViewPort(true);
		view.getSettings().setLoadWithOverviewMode(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21+ an https page may load some http content.
			view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// 监听下载
		view.setDownloadListener(downloadListener);
		// 注册js接口
		for (String interfaceName : jsInterfaces.keySet()) {
			// Below API 17 nothing is registered here; the injected script takes over.
			Object javascriptInterfaceObj = jsInterfaces.get(interfaceName);
			if (isJellyBeanMr1OrLater()) {
				view.addJavascriptInterface(javascriptInterfaceObj, interfaceName);
			}
		}

		// 添加chrome 客户端
		view.setWebChromeClient(new CustomWebChromeClient());

		// 长按监听
		if (longClickListener != null) {
			// Only applies if set before this view is configured; views configured earlier keep
			// the listener they got.
			view.setOnLongClickListener(longClickListener);
		}

		// 每次触摸都记录位置
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move record the position, while up, cancel and outside reset it to -1.
				// Returning false lets the WebView still handle scrolling and clicks.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchX = event.getX();
						touchY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						touchX = event.getX();
						touchY = event.getY();
						break;
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_CANCEL:
						// 触摸外部，触摸取消
						touchX = -1;
						touchY = -1;
						break;
					case MotionEvent.ACTION_UP:
						//离开屏幕，重置
						touchX = -1;
						touchY = -1;
						break;
				}

				// 返回false,事件仍可继续传递
				return false;
			}
		});
	}

	/**
	 * 创建新的webview
	 * @return
	 */
	private WebView createWebView() {
		// Each new window is built on the container's context and receives a copy of the first
		// view's layout params.
		WebView view = new WebView(container.getContext());

		configureWebView(view);

		container.addView(view, new ViewGroup.LayoutParams(layoutParams));

		return view;
	}

	public WebView loadUrlWithZoom(String url) {
		WebView view = openUrlInNewWebView(url);
		view.getSettings().setSupportZoom(true); // 支持缩放
		view.getSettings().setBuiltInZoomControls(true); // 显示放大缩小的按钮
		return view;
	}

	/**
	 * @param urlText
	 * @return
	 * 加载新的窗口webview
	 *
	 * 1：如果栈非空--
	 * 2：创建webview
	 * 3：放入栈,记录当前
	 */
	public WebView openUrlInNewWebView(String urlText) {

		// 暂停当前窗口
		if (!webViewStack.isEmpty()) {
			// Pauses the view being covered; closeWindowsUntilVisible resumes it when it comes
			// back on top.
			WebView lastWebView = webViewStack.get(webViewStack.size() - 1);
			lastWebView.onPause();
		}

		WebView view = createWebView();

		removeSearchBoxBridge(view);
		view.loadUrl(urlText);

		webViewStack.push(view); //new view add to the stack
		currentWebView = view;

		return view;
	}

	/**
	 * 清空
	 */
	public void clearWebViews() {
		//清空栈
		this.webViewStack.clear();
		//清空容器
		while ( (this.container.getChildCount()-1)>0) {
			// Removes children from the front while more than one remains: with 3 children it
			// removes two and keeps the one at the highest index.
			this.container.removeViewAt(0);
		}
	}

	/**
	 * 原窗口打开URL
	 * @param urlText
	 * @return
	 */
	public WebView loadUrlInCurrentOrNew(String urlText) {
		WebView webView = this.currentWebView;

		// 最大窗口限制
		if (isWindowLimitReached()) {
			// The limit is reached, so the current page is replaced rather than a window added;
			// the returned view is the current one.
			this.currentWebView.loadUrl(urlText);
		} else {
			// 在新窗口打开url
			webView = this.openUrlInNewWebView(urlText);
			// currentWebView is already the new view here, so this hides the new window;
			// onReceivedTitle makes currentWebView visible again once its title arrives.
			hideCurrentWebView();
		}
		return webView;
	}

	private boolean isWindowLimitReached() {
		// -1 means no limit. With maxWindows 3 and three views stacked it returns true; with two
		// it returns false.
		return webViewStack.size() >= maxWindows && maxWindows != -1;
	}

	public boolean hasMultipleWebViews() {
		return webViewStack.size() > 1;
	}

	/**
	 * 关闭webview
	 * @param webViewToDestroy
	 */
	public void destroyWebView(WebView webViewToDestroy) {
		// Stops loading, hides, detaches and then destroys the view; any exception is printed and
		// ignored. The stack is not touched, so callers pop it themselves.
		try {
			webViewToDestroy.stopLoading();
			webViewToDestroy.setVisibility(View.GONE);
			container.removeView(webViewToDestroy);
			webViewToDestroy.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 负责关闭窗口
	 * 1：如果有两个窗口，则关闭，destroydWebView，显示之前一个
	 * 2: 如果只有一个，则返回该窗口
	 */
	public WebView popWebView() {
		// With an empty stack it returns null. With one view it returns that view untouched. With
		// more, it closes the top window and any invisible ones below it, then returns the new
		// current view.
		WebView webViewToPop = null ;
		if (webViewStack.size() > 0) {
			webViewToPop		= webViewStack.get(webViewStack.size() - 1) ;
			if (webViewStack.size()>1) {
				webViewToPop	= closeWindowsUntilVisible();
			}
		}

		return webViewToPop;
	}

	/**
	 * More than one window always allows going back. Otherwise it asks the only view for history,
	 * so the stack must not be empty, or get(-1) throws.
	 */
	public boolean canGoBackInStack() {
		if (this.webViewStack.size() > 1) {
			return true;
		}

		int size = this.webViewStack.size();
		WebView w = this.webViewStack.get(size-1);

		if (w.canGoBack()) {
			return true;
		}

		return false;
	}

	/**
	 * 后退
	 * 1：检查后退状态，如果可以，则当前webview向回退，停留再上一个页面
	 * 2：如果不能退了，则开始关闭窗口
	 * 3：如果只有一个窗口，则返回该窗口
	 */
	public WebView goBack() {
		// History comes first: if the top page can go back it does so and stays on top. Only when
		// it cannot, and more than one window exists, are windows closed. With a single view and
		// no history the view is returned unchanged.
		WebView webViewToPop = null ;
		if (webViewStack.size() > 0) {
			WebView webviewCanPop = webViewStack.get(webViewStack.size() - 1);
			webViewToPop = webviewCanPop;
			if ( webviewCanPop.canGoBack() ) {
				webViewToPop.goBack() ;
			} else {			// 当从第二个窗口返回到第一个窗口时需要把页面显示出来
				if (webViewStack.size()>1) {
					//Close windows until we have a visible one
					webViewToPop = closeWindowsUntilVisible();
				}
			}
		}
		return webViewToPop;
	}


	/**
	 * 处理js桥调用
	 */
	private boolean handleJsBridgeCall(String message, JsPromptResult result) {
		if (message.startsWith(JS_NATIVE_BRIDGE_PREFIX)) {
			String jsonBridgeCall = message.substring(JS_NATIVE_BRIDGE_PREFIX.length());
			try {
				//obj:'addUser',func:'getName',args:[p0,p1]});
				JSONObject bridgeCallParam = new JSONObject(jsonBridgeCall);
				// Example: 'MyApp:{"obj":"app","func":"getName","args":["x"]}' gives obj "app",
				// func "getName" and one parameter "x". A missing key throws, which leads to the
				// cancel below.
				String jsObj = bridgeCallParam.getString("obj");
				String jsFunc = bridgeCallParam.getString("func");
				JSONArray paramArray = bridgeCallParam.getJSONArray("args");
				Object[] jsParams = null;
				if (paramArray != null) {
					int paramCount = paramArray.length();
					if (paramCount > 0) {
						jsParams = new Object[paramCount];
						for (int i = 0; i < jsParams.length; i++) {
							jsParams[i] = paramArray.get(i);
						}
					}
				}
				if (invokeJsBridgeMethod(result, jsObj, jsFunc, jsParams)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.cancel();
			return true;
		}
		return false;
	}

	private boolean invokeJsBridgeMethod(JsPromptResult result, String jsObj, String jsFunc, Object[] jsParams) {
		Object javascriptInterfaceObj = jsInterfaces.get(jsObj);
		boolean invoked = false;
		if (javascriptInterfaceObj == null) {
			result.cancel();
			return false;
		}
		// get the java params
		Class<?>[] javaParams = null;
		// Empty args leave jsParams null, so the lookup below searches for a method with no
		// parameters.
		int jsParamLen = (jsParams == null ? 0 : jsParams.length);
		if (jsParamLen > 0) {
			javaParams = new Class<?>[jsParamLen];
			for (int i = 0; i < javaParams.length; i++) {
				// JS values map to Java types this way: Integer becomes int, Boolean becomes
				// boolean, and anything else becomes String. Args [3,true,"a"] therefore look up
				// (int, boolean, String), while a fractional number such as 1.5 is looked up as
				// String and then fails at invoke.
				Class<?> jsParamClass = jsParams[i].getClass();
				if (jsParamClass == Integer.class) {
					javaParams[i] = Integer.TYPE;
				} else if (jsParamClass == Boolean.class) {
					javaParams[i] = Boolean.TYPE;
				} else {
					javaParams[i] = String.class;
				}
			}
		}
		try {
			// getMethod finds only public methods, inherited ones included; when none matches,
			// NoSuchMethodException ends in a cancel.
			Method method = javascriptInterfaceObj.getClass().getMethod(jsFunc, javaParams);
			// The method must pass isBridgeMethod before it may run.
			if (!isBridgeMethod(method)) {
				result.cancel();
				return false;
			}
			Object retValue = method.invoke(javascriptInterfaceObj, jsParams);
			boolean shouldNotReturn = false;
			if (retValue == null) {
				shouldNotReturn = true;
			} else {
				Class<? extends Object> type = retValue.getClass();
				if (type == void.class) {
					shouldNotReturn = true;
				}
			}
			// A void method returns null and confirms "". Any other value is sent back as its
			// toString, so returning 42 gives the script the string "42".
			result.confirm(shouldNotReturn ? "" : retValue.toString());
			invoked = true;
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!invoked) {
			result.cancel();
		}
		return invoked;
	}

	private static boolean isBridgeMethod(Method method) {
		if (isObjectMethodName(method.getName())) {
			return false;
		}
		if (isJellyBeanMr1OrLater()) {
			return method.isAnnotationPresent(JavascriptInterface.class);
		}
		return true;
	}

	/**
	 * Runs on every progress update and title change, so the script is re-evaluated many times per
	 * page. The typeof guard in the script keeps an existing window object from being replaced.
	 */
	public void injectJsInterfacesIfNeeded() {
		if (!isJellyBeanMr1OrLater()) {
			injectJavascriptInterfaces();
		}
	}

	/**
	 * The script is built on first use and cached in injectScript for later evaluations.
	 */
	private void injectJavascriptInterfaces() {
		if (TextUtils.isEmpty(injectScript)) {
			injectScript = buildInjectScript();
			evaluateInjectScript();
		} else {
			evaluateInjectScript();
		}
	}

	/**
	 * Runs the "javascript:" URL in currentWebView, which is not necessarily the view whose
	 * callback triggered it.
	 */
	private void evaluateInjectScript() {
		currentWebView.loadUrl(injectScript);
	}

	/**
	 * Wraps every interface definition in one immediately invoked function. If appending throws,
	 * the error is printed and the partial script is still closed and returned.
	 */
	private String buildInjectScript() {
		int jsCount = jsInterfaces.size();
		if (jsCount == 0) {
			return (this.injectScript = null);
		}
		Set<Map.Entry<String, Object>> jsInterfacesSet = jsInterfaces.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = jsInterfacesSet.iterator();

		StringBuilder script = new StringBuilder();
		script.append("javascript:");
		script.append("(function JsAddJavascriptInterface_(){");

		try {
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String interfaceName = entry.getKey();
				Object interfaceObj = entry.getValue();
				appendInterfaceScript(interfaceName, interfaceObj, script);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		script.append("})()");
		return script.toString();
	}

	/**
	 * For interface "app" with a method String getName(String), this appends window.app={
	 * getName:function(arg0) { return
	 * prompt('MyApp:'+JSON.stringify({obj:'app',func:'getName',args:[arg0]})); }, }. Overloads
	 * share one key, so in JS the later definition wins.
	 */
	private static void appendInterfaceScript(String interfaceName, Object interfaceObj, StringBuilder script) {
		if (TextUtils.isEmpty(interfaceName) || interfaceObj == null) {
			return;
		}
		Class<?> interfaceClass = interfaceObj.getClass();
		script.append("if(typeof(window.");
		script.append(interfaceName);
		script.append(")!='undefined'){");
		script.append("    console.log('window." + interfaceName + "_js_interface_name is exist!!');");
		script.append("}else {");
		script.append("    window.");
		script.append(interfaceName);
		script.append("={");
		Method[] methods = interfaceClass.getMethods();
		for (Method method : methods) {
			String methodName = method.getName();
			if (isObjectMethodName(methodName)) { // ignore object methods
				continue;
			}
			script.append("        ");
			script.append(methodName);
			script.append(":function(");

			int paramCount = method.getParameterTypes().length;

			if (paramCount > 0) {
				int lastParamIndex = paramCount - 1;

				for (int i = 0; i < lastParamIndex; ++i) {
					script.append("arg");
					script.append(i);
					script.append(",");
				}
				script.append("arg");
				script.append(lastParamIndex);
			}
			script.append(") {");

			// Only non-void methods return prompt's string to the caller; void ones discard it.
			if (method.getReturnType() != void.class) {
				script.append("            return prompt('");
			} else {
				script.append("            prompt('");
			}
			script.append(JS_NATIVE_BRIDGE_PREFIX).append("'+");

			script.append("JSON.stringify({");
			script.append("obj:'");
			script.append(interfaceName);
			script.append("',");
			script.append("func:'");
			script.append(methodName);
			script.append("',");

			script.append("args:[");
			if (paramCount > 0) {
				int lastParamIndex = paramCount - 1;
				for (int i = 0; i < lastParamIndex; ++i) {
					script.append("arg");
					script.append(i);
					script.append(",");
				}
				script.append("arg");
				script.append(lastParamIndex);
			}
			script.append("]})");
			script.append(");");
			script.append("        }, ");
		}
		script.append("    };");
		script.append("}");
	}

	/**
	 * Linear check against the seven names in objectMethodNames.
	 */
	private static boolean isObjectMethodName(String methodName) {
		for (String objectMethodName : objectMethodNames) {
			if (objectMethodName.equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * custom web chrome client
	 */
	public final class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Each configured view gets its own instance. It reads the manager's listeners when
			// called, so listeners set later still apply; with no fullscreen listener, custom
			// views are not shown.
			if (fullscreenListener != null) {
				fullscreenListener.onShowCustomView(view, callback);
			}
		}

		@Override
		public void onHideCustomView() {
			if (fullscreenListener != null) {
				fullscreenListener.onHideCustomView();
			}
			super.onHideCustomView();
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			AlertDialog.Builder b = new AlertDialog.Builder(container.getContext());
			// OK grants the origin, while Cancel or dismissing denies it; the last argument false
			// means the choice is not remembered.
			b.setTitle("对话框").setMessage(origin + " 请求获取您的位置信息，是否允许？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Tracker.onClick(dialog, which);
							callback.invoke(origin, true, false);
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Tracker.onClick(dialog, which);
							callback.invoke(origin, false, false);
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
			b.create().show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (filePickerListener == null) {
				return;
			}
			filePickerListener.onShowPicDialog(uploadMsg, acceptType, capture);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams params) {
			if (filePickerListener == null) {
				return false;
			}
			filePickerListener.onShowPicDialog(webView, uploadMsg, params);
			return true;
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The result is confirmed at once, so the script continues while the dialog is still
			// showing. The dialog is not cancelable and swallows every key, so only OK closes it.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
			b.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			b.setCancelable(false);
			b.create().show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The script waits until a button resolves the result; the key listener swallows the
			// back key as well.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("对话框").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Tracker.onClick(dialog, which);
					result.confirm();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Tracker.onClick(dialog, which);
					result.cancel();
				}
			});

			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			b.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			b.create().show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			// Bridge calls are answered without any dialog. Other prompts show a text field
			// prefilled with defaultValue: OK returns the typed text, and Cancel makes prompt()
			// return null.
			if (handleJsBridgeCall(message, result)) {
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("对话框").setMessage(message);

			final EditText input = new EditText(view.getContext());
			input.setSingleLine();
			input.setText(defaultValue);
			builder.setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Tracker.onClick(dialog, which);
					result.confirm(input.getText().toString());
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Tracker.onClick(dialog, which);
					result.cancel();
				}
			});

			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			builder.create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Any value below 100 shows the bar and 100 hides it.
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
			injectJsInterfacesIfNeeded();
			super.onProgressChanged(view, progress);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// This makes currentWebView visible, which may differ from view, and undoes the hiding
			// done by loadUrlInCurrentOrNew.
			if (currentWebView != null) {
				currentWebView.setVisibility(View.VISIBLE);
			}
			injectJsInterfacesIfNeeded();
			// Built the same way as in getTitle, as the hash code and URL joined into one string;
			// a later URL change means getTitle no longer finds this entry.
			tags.put(view.hashCode() + view.getUrl(), title);
			if (markerListener != null) {
				markerListener.onReceiveTitle(view, title);
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}
	}

	/**
	 * Receives the custom views WebView asks to show full screen, such as a playing video, and the
	 * later request to hide them.
	 */
	public static interface FullscreenListener {
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

		public void onHideCustomView();
	}

	/**
	 * Told of each page title after it is cached in tags.
	 */
	public static interface WebViewMarker {
		void onReceiveTitle(WebView view, String title);
	}

	/** The title kept for that view's page, "" when none. */
	public String getTitle(WebView view) {
		String title = tags.get(view.hashCode() + view.getUrl());
		return title != null ? title : "";
	}

	/** A page that shows no progress for this long stops loading. */
	private static final long LOAD_TIMEOUT_MS = 30000;
	/**
	 * Runs the timeout on the main thread. When it fires it stops whichever view is current at
	 * that moment.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (currentWebView != null) {
				currentWebView.stopLoading();
			}
		}
	};

	/** (Re)starts the page-load timeout: on page start, resource load and history update. */
	public void resetTimer() {
		// Removing before posting keeps at most one timeout pending, so each call moves the
		// deadline 30 s past now.
		timeoutHandler.removeCallbacks(timeout);
		timeoutHandler.postDelayed(timeout, LOAD_TIMEOUT_MS);
	}

	public void stopTimer() {
		timeoutHandler.removeCallbacks(timeout);
	}

	/** A load error: the page has failed already, no timeout is due. */
	public void onError() {
		stopTimer();
	}

	/**
	 * filepickerlistener
	 */
	public interface FilePickerListener {
		/**
		 * The Uri[] overload serves onShowFileChooser and the single-Uri overload serves
		 * openFileChooser.
		 */
		public void onShowPicDialog(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams params);
		public void onShowPicDialog(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
	}

}
