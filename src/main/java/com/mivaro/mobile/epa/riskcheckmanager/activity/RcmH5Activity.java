/*
 * Shows a web page inside the risk check flow, with the title taken from the pageName extra and
 * the address from the load_url extra. initViews binds the title and the WebView, initWebSettings
 * configures the WebView and installs both clients, and onCreate then loads the page. The page
 * client shows the shared loading dialog when a page starts and dismisses it when the page
 * finishes.
 */
package com.mivaro.mobile.epa.riskcheckmanager.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.view.LoadingDialogManager;

public class RcmH5Activity extends Activity {

    private WebView webView;
    private TextView titleView;

    private void initViews() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.h5_webview);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            titleView.setText(bundle.getString("pageName"));
        }
    }

    /**
     * The two file-URL access setters exist from API 16, so they sit in their own method marked
     * for that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void configureFileAccess(WebSettings settings) {
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);//支持javascript
        settings.setSaveFormData(false);//不保存表单数据
        settings.setSavePassword(false);//不保存用户密码
        settings.setDomStorageEnabled(true);//开启DOM缓存
        settings.setBuiltInZoomControls(true);//显示放大缩小按钮
        settings.setSupportZoom(true);//支持放大缩小

        // 禁止file域页面访问其他文件及跨域访问
        configureFileAccess(settings);

        webView.setFadingEdgeLength(0);
        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // Some older system WebViews add these named bridge objects; removing them takes them out
        // of the page's JavaScript scope.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("accessibility");
        }

        // Returning true consumes the long press, so the WebView does not run its own long-press
        // handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        RcmWebViewClient webViewClient = new RcmWebViewClient();
        RcmWebChromeClient webChromeClient = new RcmWebChromeClient();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rcm_webview);

        initViews();
        initWebSettings();

        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is loaded and the WebView stays empty.
        if (bundle != null) {
            String url = bundle.getString("load_url");
            webView.loadUrl(url);
        }
    }

    private class RcmWebViewClient extends WebViewClient {
        /**
         * The dialog shown in onPageStarted is dismissed here, so it spans each page load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialogManager.getInstance().dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LoadingDialogManager.getInstance().show(RcmH5Activity.this);
        }

        /**
         * Returning the default result lets the WebView load the navigation itself rather than
         * handing it elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Loading stops on any reported error, and any exception from stopLoading is ignored.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            try {
                RcmH5Activity.this.webView.stopLoading();
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // reject pages with certificate errors
            handler.cancel();
        }
    }

    /**
     * Both overrides only delegate, so the page's own title never replaces the pageName title.
     */
    private class RcmWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
