/*
 * Loads the page from the "walletUrl" intent extra into a WebView with a progress bar. The page
 * can close the activity through a JavaScript bridge, and the back key walks back through the
 * WebView history before leaving. URL loading is not intercepted, so links follow the WebView's
 * default handling.
 */
package com.daldetro.lzpaysdk.ui.activity.wallet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bytedance.applog.tracker.Tracker;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.view.ProgressHelper;

public class LzWalletWebViewActivity extends AppCompatActivity {

    private WebView webView;

    ProgressHelper progressController;

    private String walletUrl = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_wallet_webview);

        if (getIntent() != null) {
            // A missing extra gives null, which the isEmpty check below treats like "" and loads
            // nothing.
            walletUrl = getIntent().getStringExtra("walletUrl");
        }

        webView = (WebView) findViewById(R.id.webView_open_wallet);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.open_progressBar);
        progressController = new ProgressHelper(progressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every page load ignore the cache and go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                progressController.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 0 to 100 goes straight to the helper.
                progressController.setProgress(newProgress);
            }
        });

        //页面通过paySuccess.finishActivity()关闭当前页面
        webView.addJavascriptInterface(new PaySuccessBridge(), "paySuccess");

        if (!TextUtils.isEmpty(walletUrl)) {
            webView.loadUrl(walletUrl);
        }
    }

    @Override
    public void onDestroy() {

        // The helper is released before the WebView is destroyed, and super.onDestroy runs last.
        progressController.release();

        //退出时先清除历史再销毁webview
        webView.clearHistory();
        webView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: after two in-page navigations, the first two back presses step back through the
        // pages and the third closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    final class PaySuccessBridge {

        @JavascriptInterface
        public void finishActivity() {
            finish();
        }
    }
}
