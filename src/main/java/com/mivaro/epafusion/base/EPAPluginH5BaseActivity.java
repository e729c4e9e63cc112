/*
 * Provides an abstract activity that hosts one WebView for H5 pages and links those pages to
 * native features. onCreate binds the title bar, error view and WebView, configures settings and
 * both clients, then hands control to the subclass through setupPage; subclasses also supply the
 * start URL and any extra URL handling. Navigation events pass through WebViewClientImpl, which
 * routes login, non-HTTP and .apk links and switches to the error view when a load fails. Page
 * scripts reach native code through prompt() messages parsed in handleJsPrompt, and through file
 * inputs that start a camera, video or gallery flow. Each file flow checks runtime permissions,
 * may resume in onRequestPermissionsResult or onActivityResult, and ends by answering and clearing
 * the pending file callback.
 */
package com.mivaro.epafusion.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.epafusion.AppGlobals;
import com.mivaro.epafusion.R;
import com.mivaro.epafusion.ShareManager;
import com.mivaro.epafusion.cookie.ActivityUtil;
import com.mivaro.epafusion.cookie.AppConfig;
import com.mivaro.epafusion.cookie.ContactsUtils;
import com.mivaro.epafusion.cookie.CookieSyncUtils;
import com.mivaro.epafusion.cookie.MediaUtil;
import com.mivaro.epafusion.cookie.RiskInfoUtil;
import com.mivaro.epafusion.cookie.UrlUtils;
import com.mivaro.epafusion.cookie.WebJsUtils;
import com.mivaro.epafusion.login.LoginManager;
import com.mivaro.epafusion.share.ShareInfo;
import com.mivaro.epafusion.view.H5TitleBar;
import com.mivaro.epafusion.view.PhotoPickerDialog;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetUtils;
import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.kits.utils.PermissionUtil;
import com.mivaro.mobile.epa.kits.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement handleUrlOverride, getStartUrl and setupPage; hostActivity and
 * requestLogin are not declared here and come from the superclass.
 */
public abstract class EPAPluginH5BaseActivity extends EPAPluginBaseActivity {
    protected static final String TAG = "EPAPluginH5BaseActivity";
    /**
     * Shown in place of the WebView after a load error; its retry child reloads retryUrl.
     */
    protected View errorView;
    protected H5TitleBar titleBar;
    protected WebView webView;
    protected String title;
    /**
     * Set in onReceivedError to the failing URL and stays null until a load fails.
     */
    protected String retryUrl;
    /**
     * Single-Uri file callback for SDKs below Lollipop; deliverFileResult and the request-code-13
     * result answer it and then set it to null.
     */
    protected ValueCallback<Uri> uploadMessage;
    /**
     * Pending array callback from onShowFileChooser on Lollipop and later. At most one is held,
     * and it is set to null once answered so the same callback is never answered twice.
     */
    protected ValueCallback<Uri[]> fileChooserCallback;
    protected PhotoPickerDialog mediaChooserDialog;
    /**
     * Set to true once a picker option has been handled, so onDismiss does not send a second,
     * empty result; reset to false on every dismiss.
     */
    protected boolean chooserChosen;
    /**
     * Output Uri from MediaUtil for the last photo or video capture, read in onActivityResult for
     * request codes 11 and 12.
     */
    protected Uri photoUri;
    /**
     * JS function name for the contacts result; assigned only after isCallbackName accepts it.
     */
    protected String callbackFunction;
    /**
     * Handling options passed through to ContactsUtils.fetchContacts, read from nameHandleType and
     * numberHandleType in the page's request.
     */
    protected String contactNameType;
    protected String contactNumberType;
    private String callbackName;//分享平台回调地址

    protected final String videoMimeType = "video/*";
    /**
     * Each array goes to hasPermissions with its own request code, and onRequestPermissionsResult
     * repeats the matching action for that code.
     */
    protected final String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
            .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    protected final String[] videoPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
            .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    protected final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
            .permission.READ_EXTERNAL_STORAGE};
    protected final String[] contactsPermissions = {Manifest.permission.READ_CONTACTS};

    /**
     * Bound to the looper of the thread that constructs the activity. Message 5 swaps the WebView
     * for the error view, and message 3 copies the title field into the title bar, so both changes
     * run on that looper after the posting callback returns.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5: { // 网络问题
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: { // show data
                    // The field is read when the message is handled, so two quick updateTitle
                    // calls both display the newer title.
                    titleBar.setTitleText(title);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call. startLogin runs before initWebView,
        // but its listeners read the webView field only when clicked, after onCreate has assigned
        // it.
        setContentView(R.layout.epafusionpptv_activity_epa_h5_base_layout);
        startLogin();

        errorView = findViewById(R.id.error);
        // Reloads the URL saved by onReceivedError and swaps the views back; if no error has
        // happened yet, retryUrl is still null.
        errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                webView.loadUrl(retryUrl);
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        });

        // setupWebView ends by calling setupPage, so subclasses run their setup against a fully
        // configured WebView with both clients attached.
        initWebView();
        setupWebView();
    }

    /**
     * Binds the title bar only. Back walks WebView history first and finishes the activity when
     * there is no history, the same rule as onBackPressed; close finishes at once.
     */
    protected void startLogin() {
        titleBar = (H5TitleBar) findViewById(R.id.tb_epa_h5_base);
        titleBar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (webView.canGoBack()) {
                    LogUtils.e("Tobin", "canGoBack");
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleBar.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_epa_h5_base);
    }

    /**
     * 配置WebView
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void setupWebView() {
        // The interface registered under this name is removed only on API 11 through 16; newer
        // releases skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        WebSettings webSettings = webView.getSettings();
        if (null != webSettings) {
            webSettings.setJavaScriptEnabled(true);// 使用JS
            webSettings.setSavePassword(false);// 不保存密码
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            // This LOAD_NO_CACHE is replaced by LOAD_DEFAULT further down, so pages load with the
            // default cache rules.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            String Ver_name = DeviceInfoUtil.getVerName(getApplicationContext());
            String oldUserAgent = webSettings.getUserAgentString();
            // String.valueOf turns a null version into the text "null". The final agent is the
            // system string followed by a token carrying the app version and then a fixed plugin
            // token, each joined by "; ".
            String newUserAgent = oldUserAgent.concat("; EBuy-SNYifubao/".concat(String.valueOf(Ver_name)));
            webSettings.setUserAgentString(newUserAgent);
            webSettings.setUserAgentString(webSettings.getUserAgentString().concat("; SNYifubaoPlugin/2.9.4.2"));
            webSettings.setDomStorageEnabled(true);// 支持 localStorage

            // 8 * 1024 * 1024 = 8388608 bytes for the application cache, which is stored under the
            // host activity's cache directory.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            webSettings.setAppCachePath(hostActivity.getApplicationContext().getCacheDir().getAbsolutePath());
            webSettings.setAppCacheEnabled(true);// 启用H5应用缓存

            webSettings.setAllowFileAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 页面缓存

            // Runs after setAllowFileAccess(true), so file URLs can still load, but scripts inside
            // them cannot read other file or cross-origin content.
            disableFileUrlAccess(webSettings);
        }

        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The later call wins, so only the horizontal scrollbar ends up enabled.
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();

        // Both clients are attached before setupPage, which the subclass may use to start loading.
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeHandler());

        setupPage();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void disableFileUrlAccess(WebSettings webSettings) {
        // 目的：禁用file域的访问权限
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * 支持页面回退操作
     */
    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the title bar's back button: history first,
        // then the default behaviour.
        if (webView.canGoBack()) {
            LogUtils.e("Tobin", "canGoBack");
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the URL has no gateway=true parameter. With that parameter, login handling
     * goes ahead only when RiskInfoUtil reports a login and LoginManager.loggedIn is false. For
     * example, a login URL with gateway=true and RiskInfoUtil.isLoggedIn() false returns false, so
     * the URL falls through to the remaining checks.
     */
    private boolean isUrlAllowed(String url) {
        boolean withoutGateway = !url.contains("gateway=true");
        return withoutGateway || (RiskInfoUtil.isLoggedIn() && !LoginManager.loggedIn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * WebViewClient
     */
    class WebViewClientImpl extends WebViewClient {
        private WebViewClientImpl() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The onPageStart hook runs before the right-side title bar controls are hidden; they
            // are hidden at every page start, so each page has to show them again.
            Tracker.onPageStarted(this, view, url, favicon);
            onPageStart(view, url);
            titleBar.setRightButtonVisibility(View.GONE);
            titleBar.setRightImageViewVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtils.e("WebViewUrl", url);
            // A null URL returns false, so WebView handles it itself. Checks run in this order:
            // login URL, non-HTTP scheme, .apk download, then the subclass's handleUrlOverride.
            if (null != url) {
                // 处理登录地址
                if (url.contains(AppConfig.getInstance().getLoginUrl())
                        && isUrlAllowed(url)) {
                    // Cleared before the login request; isUrlAllowed reads this flag for later
                    // gateway URLs.
                    LoginManager.loggedIn = false;
                    requestLogin(new LoginManager.LoginResultListener() {
                        @Override
                        public void onResult(boolean isLogin) {
                            // The login result can arrive after the activity has finished, so the
                            // WebView is not touched in that case.
                            if (ActivityUtil.isActivityFinished(hostActivity)) {
                                return; // 页面已关闭
                            }

                            if (isLogin) {
                                // Cookies are synced for the target URL before it loads, so the
                                // first request carries the login session. A failed login leaves
                                // the current page unchanged.
                                String targetUrl = UrlUtils.getTargetUrl(url);
                                CookieSyncUtils.syncCookies(hostActivity, targetUrl);
                                webView.loadUrl(targetUrl);
                            }

                        }
                    });
                    return true;
                } else if (!url.startsWith("http") && !url.startsWith("https")) {
                    //处理含有非http协议的
                    Uri uri = Uri.parse(url);
                    // Any scheme other than http goes to an Intent that carries only the URI, so
                    // the system picks a handler. If no activity starts, the error is logged, and
                    // true is still returned so the WebView does not try to load it.
                    Intent i = new Intent();
                    i.setData(uri);
                    try {
                        hostActivity.startActivity(i);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                    }
                    return true;
                } else if (url.endsWith(".apk")) {
                    //处理含有下载链接
                    Uri uri = Uri.parse(url);
                    // .apk links open through ACTION_VIEW, which hands the download to another app
                    // instead of the WebView.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    try {
                        hostActivity.startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                    }
                    return true;
                }
                // Anything not handled above goes to the subclass, whose return value decides
                // whether WebView loads the URL.
                return handleUrlOverride(view, url);
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only the PRD environment cancels the load and shows a toast; every other envType
            // proceeds despite the certificate error.
            if (AppConfig.envType.equals(Environment_Config.NetType.PRD)) {
                handler.cancel();
                ToastUtil.showMessage("证书异常");// 证书有问题显示证书异常
            } else {
                handler.proceed();
            }
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            Tracker.onPageFinished(this, view, url);
            // Close is shown only when there is history, because back alone would then step
            // through pages instead of leaving.
            if (webView.canGoBack()) {
                titleBar.setCloseVisibility(View.VISIBLE);
            } else {
                titleBar.setCloseVisibility(View.GONE);
            }
            // Replaces any earlier title with the document title on each finished load; the
            // onPageLoaded hook runs after that.
            titleBar.setTitleText(view.getTitle());
            onPageLoaded();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String
                failingUrl) {
            try {
                // The URL is saved before the views switch so the retry button reloads it.
                // Exceptions are logged so a failed view update does not escape the callback.
                retryUrl = failingUrl;
                webView.stopLoading();
                handler2.sendEmptyMessage(5);
                titleBar.setTitleText("加载失败");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * WebChromeClient
     */
    class WebChromeHandler extends WebChromeClient {
        /**
         * Decoded from the app icon on the first request and reused afterwards.
         */
        Bitmap defaultPoster;

        private WebChromeHandler() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Passes each progress value straight to the title bar.
            titleBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells WebView the app shows the dialog; the page waits until the OK
            // button in showAlert confirms the result.
            showAlert(message, result);
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String
                defaultValue, JsPromptResult result) {

            // handleJsPrompt confirms the result on every path, including parse errors, so the
            // page's prompt() call always returns.
            handleJsPrompt(url, message, result);
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String titlestring) {
            super.onReceivedTitle(view, titlestring);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (null == defaultPoster) {
                defaultPoster = BitmapFactory.decodeResource(getResources(), R.drawable
                        .epafusionpptv_appicon);
            }
            return defaultPoster;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]>
                filePathCallback, final FileChooserParams params) {
            // WebView expects one answer per callback, so an earlier callback that is still
            // pending is answered with null before the new one replaces it.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = filePathCallback;

            String[] mimeTypes = params.getAcceptTypes();

            if (null != mimeTypes && mimeTypes.length > 0 && "video/*".equals(mimeTypes[0])) {
                captureVideo();
            } else {
                showChooserDialog();
            }
            return true;
        }
    }

    protected abstract boolean handleUrlOverride(WebView view, String url);

    protected void onPageStart(WebView webView, String url) {
    }

    /**
     * 获取启动链接
     */
    protected abstract String getStartUrl();

    /**
     * 初始化页面
     */
    protected abstract void setupPage();

    protected void onPageLoaded() {
    }

    /*===============H5 支持通过<input type="file"/>唤起本地相机或录像功能，及页面alert样式的自定义==============*/
    private void deliverFileResult(Uri uri) {
        // A null uri becomes an empty array on Lollipop and later, or null for the single-Uri
        // callback below Lollipop. The callback for the running SDK is answered and cleared; the
        // other one is left untouched.
        Uri[] uris = new Uri[0];
        if (uri != null) {
            uris = new Uri[]{uri};
        }

        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(uris);
                fileChooserCallback = null;
            }
        }
    }

    /**
     * 录像，需要CAMERA和STORAGE权限
     */
    private void captureVideo() {
        // When permissions are missing, nothing is sent yet; request code 111 resumes in
        // onRequestPermissionsResult. A null Uri from MediaUtil means no capture started, so the
        // page gets an empty result at once.
        if (hasPermissions(cameraPermissions, 111)) {
            photoUri = MediaUtil.recordVideo(this);
            if (photoUri == null) {
                deliverFileResult(null);
            }
        }
    }

    /**
     * 显示底部选择器
     */
    private void showChooserDialog() {
        // The dialog and its listeners are built once and reused for later file inputs.
        if (null != mediaChooserDialog) {
            mediaChooserDialog.show();
            return;
        }

        mediaChooserDialog = new PhotoPickerDialog(this);
        mediaChooserDialog.setListener(new PhotoPickerDialog.PhotoPickerListener() {

            @Override
            public void onTakePhoto() {
                // The flag is set before any action, so the dismiss that follows does not add a
                // null result of its own.
                chooserChosen = true;
                capturePhoto();
            }

            @Override
            public void onChooseFromAlbum() {
                chooserChosen = true;
                pickFromGallery();
            }

            @Override
            public void onCancel() {
                chooserChosen = true;
                deliverFileResult(null);
            }
        });
        mediaChooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing without picking an option, for example by tapping outside the dialog,
                // sends an empty result so the page's input is not left waiting.
                if (!chooserChosen) {
                    deliverFileResult(null);
                }
                chooserChosen = false;
            }
        });
        mediaChooserDialog.show();
    }

    /**
     * 拍照片，需要CAMERA和WRITE_STORAGE权限
     */
    private void capturePhoto() {
        // Same pattern as captureVideo, with request code 112 resuming the capture after a
        // permission prompt.
        if (hasPermissions(videoPermissions, 112)) {
            photoUri = MediaUtil.capturePhoto(hostActivity);
            if (photoUri == null) { // 防止photoUri有可能出现为空的情况
                deliverFileResult(null);
            }

        }
    }

    /**
     * 从相册选取图片，需要STORAGE权限
     */
    private void pickFromGallery() {
        // Picks the opener from whichever callback is pending; with neither set, nothing opens.
        // Request code 113 resumes this after a permission prompt.
        if (hasPermissions(storagePermissions, 113)) {
            if (uploadMessage != null) { // sdk < 5.0
                MediaUtil.openImageChooser(hostActivity);
            } else if (fileChooserCallback != null) {
                MediaUtil.openChooserForImage(hostActivity);
            }
        }
    }

    private void requestContacts() {
        if (hasPermissions(contactsPermissions, 114)) {
            // The contacts result goes to callbackFunction as one JSON string argument escaped by
            // JSONObject.quote. If that step throws, the same function instead gets an object with
            // responseCode set to 2.
            ContactsUtils.fetchContacts(this, contactNameType, contactNumberType, new ContactsUtils.ContactsCallback() {
                @Override
                public void onResult(JSONObject contacts) {
                    try {
                        if (!TextUtils.isEmpty(callbackFunction) && null != webView) {
                            webView.loadUrl("javascript:" + callbackFunction + "("
                                    + JSONObject.quote(String.valueOf(contacts)) + ")");
                        }
                    } catch (Exception e) {
                        Map<String, String> responseCodeMap = new HashMap<>();
                        responseCodeMap.put("responseCode", "2");
                        JSONObject jsonMap = new JSONObject(responseCodeMap);
                        if (null != webView) {
                            webView.loadUrl("javascript:" + callbackFunction +
                                    "(" + JSONObject.quote(String.valueOf(jsonMap)) + ")");
                        }
                    }
                }
            });
        }
    }

    /**
     * Below Android M the result is always true. From M on, PermissionUtil's return is treated as
     * the permissions still missing: any entry makes this false, and the deferred action waits for
     * onRequestPermissionsResult with the same request code.
     */
    private boolean hasPermissions(String[] permissions, int requestCode) {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查并申请权限
            String[] toApplyPerms = PermissionUtil.checkAndApplyAppPermissions(this, requestCode, permissions);
            // 仍有未授予的权限
            if (null != toApplyPerms && toApplyPerms.length > 0) {
                hasPermissions = false;
            }
        }
        LogUtils.e("hasPerms:" + hasPermissions);
        return hasPermissions;
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; it confirms the JsResult and lets
     * the page's alert() return.
     */
    private void showAlert(String message, final JsResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(hostActivity);
        b.setTitle("提示");
        b.setMessage(message);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker.onClick(dialog, which);
                result.confirm();
            }
        });
        b.setCancelable(false);
        b.create();
        b.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code repeats the action that hasPermissions deferred. For codes 111 to 113, a
        // denial sends an empty file result so the page is not left waiting; for code 114, a
        // denial sends nothing back to the page.
        if (requestCode == 111) {
            if (allGranted(grantResults)) {
                photoUri = MediaUtil.recordVideo(this);
                if (photoUri == null) {
                    deliverFileResult(null);
                }
            } else {
                deliverFileResult(null);
            }
        } else if (requestCode == 112) {
            if (allGranted(grantResults)) {
                photoUri = MediaUtil.capturePhoto(hostActivity);
                if (photoUri == null) {
                    deliverFileResult(null);
                }
            } else {
                deliverFileResult(null);
            }
        } else if (requestCode == 113) {
            if (allGranted(grantResults)) {
                if (uploadMessage != null) { // sdk < 5.0
                    MediaUtil.openImageChooser(hostActivity);
                } else if (fileChooserCallback != null) {
                    MediaUtil.openChooserForImage(hostActivity);
                }
            } else {
                deliverFileResult(null);
            }
        } else if (requestCode == 114) {
            if (allGranted(grantResults)) {
                ContactsUtils.fetchContacts(this, contactNameType, contactNumberType, new ContactsUtils.ContactsCallback() {
                    @Override
                    public void onResult(JSONObject contacts) {
                        try {
                            if (!TextUtils.isEmpty(callbackFunction) && null != webView) {
                                webView.loadUrl("javascript:" + callbackFunction + "("
                                        + JSONObject.quote(String.valueOf(contacts)) + ")");
                            }
                        } catch (Exception e) {
                            Map<String, String> responseCodeMap = new HashMap<>();
                            responseCodeMap.put("responseCode", "2");
                            JSONObject jsonMap = new JSONObject(responseCodeMap);
                            if (null != webView) {
                                webView.loadUrl("javascript:" + callbackFunction +
                                        "(" + JSONObject.quote(String.valueOf(jsonMap)) + ")");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false at the first entry that is not granted. An empty array skips the loop and
     * returns true, so code 113 would then go on to open the gallery.
     */
    private boolean allGranted(int[] grantResults) {
        boolean flag = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return flag;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照或录像返回
        if (requestCode == 12
                || requestCode == 11) {
            // Codes 11 and 12 share this path. photoUri is passed on only with RESULT_OK, so
            // cancelling the camera returns an empty result.
            deliverFileResult(photoUri != null && resultCode == Activity.RESULT_OK ? photoUri : null);
        } else if (requestCode == 13) { // sdk < 5.0
            // Returns early when no callback is pending, so a result arriving after the callback
            // was cleared is ignored.
            if (null == uploadMessage) {
                return;
            }
            // A missing intent or a non-OK result gives null.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == 14) { // sdk >= 5.0
            if (null == fileChooserCallback) {
                return;
            }
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // 只返回单个文件
            if (result != null) {
                fileChooserCallback.onReceiveValue(new Uri[]{result});
            } else {
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = null;
        }

    }

    /**
     * js通过prompt调用native方法，解析其message；url为发起prompt的页面地址
     */
    private void handleJsPrompt(final String url, final String message, final JsPromptResult result) {
        // The prompt message must be JSON with a methodName and, for most methods, a jsonValue.
        // Every branch and the catch confirm the JsPromptResult, and unknown methods are confirmed
        // with no other action.
        LogUtils.e("paseJsJson =  " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            String methodName = jsonObject.getString("methodName");
            //检测Native指定的JS接口是否可用
            if ("checkJsApi".equals(methodName)) {
                String jsonValue = jsonObject.optString("jsonValue");
                // WebJsUtils builds the full javascript: URL that reports which APIs are
                // available, and it is loaded as is.
                String javaScript = WebJsUtils.checkJsApi(this, jsonValue);
                webView.loadUrl(javaScript);
                result.confirm();
                //Native向H5提交设备信息
            } else if ("getFullDeviceInfo".equals(methodName) && isStartDomain(url)) {
                String jsonValue = jsonObject.optString("jsonValue");
                String cb = "";
                if (!TextUtils.isEmpty(jsonValue)) {
                    JSONObject pcjJsonValue = new JSONObject(jsonValue);
                    cb = pcjJsonValue.optString("callback");
                }
                // A missing or empty callback in jsonValue falls back to deviceInfoHandler.
                String callback = TextUtils.isEmpty(cb) ? "deviceInfoHandler" : cb;
                String clientIp = DeviceInfoUtil.getHostIp();
                String deviceId = DeviceInfoUtil.getDeviceId(hostActivity);
                String isROOT = RiskInfoUtil.getRootFlag();
                String imsi = RiskInfoUtil.getImsi();
                String mobNum = RiskInfoUtil.getPhoneNumber();
                // Called for its effect before the SSID and BSSID reads below; its return value is
                // not used.
                DeviceInfoUtil.getWifiSSIDAndBSSID(hostActivity);
                String ssid = RiskInfoUtil.getWifiSsid();
                String wifiBSSID = DeviceInfoUtil.getWifiBSSID(hostActivity);
                String devAlias = DeviceInfoUtil.getDeviceName();
                String conType = RiskInfoUtil.getNetType();
                String province = RiskInfoUtil.getProvince();
                String city = RiskInfoUtil.getCity();
                Map<String, String> mapResponse = new HashMap<>();
                mapResponse.put("terminal", "13");
                // clientIp, deviceId and conType become empty strings when they are null or empty;
                // the other values go in exactly as returned.
                mapResponse.put("clientIp", TextUtils.isEmpty(clientIp) ? "" : clientIp);
                mapResponse.put("deviceId", TextUtils.isEmpty(deviceId) ? "" : deviceId);
                mapResponse.put("isRoot", isROOT);
                mapResponse.put("imsi", imsi);
                mapResponse.put("mobNum", mobNum);
                mapResponse.put("wmac", wifiBSSID);
                mapResponse.put("ssid", ssid);
                mapResponse.put("devAlias", devAlias);
                mapResponse.put("conType", TextUtils.isEmpty(conType) ? "" : conType);
                mapResponse.put("province", province);
                mapResponse.put("city", city);
                // The whole JSON is passed as one quoted string, and only a callback that passes
                // isCallbackName is spliced into the script; otherwise nothing is sent.
                JSONObject jsonObject1 = new JSONObject(mapResponse);
                String data = jsonObject1.toString();
                // 以安全转义的JS字符串传递，避免数据中的引号破坏脚本
                if (isCallbackName(callback)) {
                    webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(data) + ")");
                }
                result.confirm();

            } else if ("updateTitle".equals(methodName)) {
                String value = jsonObject.getString("jsonValue");
                // The title is applied through handler2 message 3 rather than directly.
                updateTitle(value);
                result.confirm();
            } else if ("closeWebView".equals(methodName)) {
                // Confirmed before finish so the prompt returns before the activity closes; the
                // return skips the rest of the method.
                result.confirm();
                finish();
                return;
            } else if ("callNativeShare".equals(methodName)) {
                String value = jsonObject.getString("jsonValue");
                nativeShare(value);
                result.confirm();
            } else if ("callNativeShare3".equals(methodName)) {
                // Here jsonValue must be a JSON object, not a string; getJSONObject throws
                // otherwise, and the catch confirms the result.
                JSONObject json = jsonObject.getJSONObject("jsonValue");
                shareWithParams(json);
                result.confirm();
            } else if ("getCameraPermission".equals(methodName)) {
                try {
                    // Camera.open returns null, throws, or returns a camera that is released right
                    // away. The page's cameraPession function gets 'true' only in the last case.
                    Camera camera = Camera.open();
                    if (camera == null) {
                        webView.loadUrl("javascript:cameraPession('false')");
                    } else {
                        webView.loadUrl("javascript:cameraPession('true')");
                        camera.release();
                    }
                } catch (Exception e) {
                    webView.loadUrl("javascript:cameraPession('false')");
                }
                result.confirm();
            } else if ("getRiskToken".equals(methodName)) {
                String jsonValue = jsonObject.optString("jsonValue");
                String js = WebJsUtils.buildCallbackJs(jsonValue);
                // Confirmed before the callback script is loaded.
                result.confirm();
                webView.loadUrl(js);
            } else if ("getContactsPermission".equals(methodName)) {//获取通讯录权限
                String jsonValue = jsonObject.optString("jsonValue");
                // jsonValue must parse as JSON; an empty value throws, and the catch still
                // confirms the result.
                JSONObject param = new JSONObject(jsonValue);
                WebJsUtils.notifyContactsPermission(param, hostActivity, webView);
                result.confirm();
            } else if ("getAddressBook".equals(methodName) && isStartDomain(url)) {//获取通讯录
                String jsonValue = jsonObject.optString("jsonValue");
                JSONObject param = new JSONObject(jsonValue);
                // The handling types are stored before the name check, but contacts are requested
                // only when cbFunc is a valid callback name.
                contactNameType = param.optString("nameHandleType");
                contactNumberType = param.optString("numberHandleType");
                String cbFunc = param.optString("cbFunc");
                if (isCallbackName(cbFunc)) {
                    callbackFunction = cbFunc;
                    requestContacts();
                }
                result.confirm();
            } else if ("getRHWalletChannel".equals(methodName)) {//获取渠道
                String jsonValue = jsonObject.optString("jsonValue");
                // Skipped when jsonValue is empty. The channel JSON text goes inside single quotes
                // as the callback's argument.
                if (!TextUtils.isEmpty(jsonValue)) {
                    JSONObject param = new JSONObject(jsonValue);
                    String cbFunction = param.optString("cbFunc");
                    if (isCallbackName(cbFunction)) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("channel", AppGlobals.getChannel());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript:" + cbFunction + "('" + data.toString() + "')");
                    }
                }
                result.confirm();
            } else {
                result.confirm();
            }
        } catch (Exception e) {
            LogUtils.e(e);
            result.confirm();
        }
    }

    /**
     * 页面与启动链接同属一个域名（IP地址则同一IP）时，才向其提供设备信息和通讯录
     */
    private boolean isStartDomain(String url) {
        String startDomain = domainOf(getStartUrl());
        return !TextUtils.isEmpty(startDomain) && startDomain.equals(domainOf(url));
    }

    private static String domainOf(String url) {
        // IP hosts are compared whole; other hosts are compared after NetUtils.getDomain reduces
        // them.
        String host = NetUtils.obtainHost(url);
        return NetUtils.isIpAddress(host) ? host : NetUtils.getDomain(host);
    }

    /**
     * 页面传入的回调须是JS函数名（可带对象前缀），才拼入脚本执行
     */
    private static boolean isCallbackName(String name) {
        // An identifier with optional dotted parts: cb_1 and app.handlers.onDone pass, while
        // alert(1), a.b., 1abc, an empty string and null fail.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    /**
     * 更新页面title
     */
    public void updateTitle(String title) {
        // The title is stored first, because the handler reads the field when message 3 runs.
        this.title = title;
        handler2.sendEmptyMessage(3);
    }

    /**
     * 原生分享设置
     */
    public void nativeShare(String peram) {

        // All of shareTitle, shareContent, shareUrl, imageUrl and type must be present. getString
        // and getInt throw on a missing key, and the method then logs and returns without sharing.
        // imageUrl is only checked for presence; its value is not passed on.
        String shareTitle = "";
        String shareContent = "";
        String shareUrl = "";
        int type = -1;
        try {
            JSONObject object = new JSONObject(peram);
            shareTitle = object.getString("shareTitle");
            shareContent = object.getString("shareContent");
            shareUrl = object.getString("shareUrl");
            object.getString("imageUrl");
            type = object.getInt("type");
        } catch (Exception e) {
            LogUtils.e("callNativeShare  ==  " + e.getMessage());
            return;
        }
        // type is never -1 here, because any parse failure has already returned.
        RiskInfoUtil.shareTo(hostActivity, type, shareTitle, shareContent, shareUrl, null);

    }

    /**
     * 分享设置
     */
    public void shareWithParams(JSONObject object) {
        try {
            // Stored as the callback for the share platform; a missing cbFunc gives an empty
            // string.
            callbackName = object.optString("cbFunc", "");
        } catch (Exception e) {
            LogUtils.e("callNativeShare  ==  " + e.getMessage());
        }
        try {
            // Any exception while building ShareInfo or sharing is dropped without a log.
            ShareInfo shareInfo = new ShareInfo(object);
            AppGlobals.getShareManager().share(this, "1,2,3,4",
                    shareInfo.getShareTitle(), shareInfo.getShareContent(),
                    shareInfo.getShareUrl(), shareInfo.getImageUrl(), 0, new ShareManager.ShareCallback() {
                    });
        } catch (Exception e) {
        }
    }
}
