package com.daldetro.lzpaysdk.ui.activity.cash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.ui.activity.base.LzBaseActivity;
import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.view.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

public class LzCashWebViewActivity extends LzBaseActivity {

    public static final int RESULT_CODE_WALLET_PAY = 100;

    private TextView titleView;
    private ImageView backButton;
    WebView webView;
    ProgressHelper progressController;
    private String payUrl = "";

    /**
     * True between onResume and onPause; finishIfPaid reads it so the activity is not finished
     * while it is in the background.
     */
    private boolean resumed = false;
    /**
     * Set once the result host is seen and never reset, so a later onResume still closes the
     * activity.
     */
    boolean payFinished = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_cash_webview);

        if (getIntent() != null) {
            // getStringExtra can return null; the TextUtils.isEmpty check before loading covers
            // both null and "".
            payUrl = getIntent().getStringExtra("payUrl");
        }

        titleView = (TextView) findViewById(R.id.cash_wallet_tv_title);
        backButton = (ImageView) findViewById(R.id.cash_iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });

        // The header title and back icon start hidden, so the back icon's click listener has no
        // effect while it stays GONE.
        titleView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webView_cash_wallet);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.cash_progressBar);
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false for an empty URL leaves the load to the WebView's default
                // handling.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                "url:".concat(String.valueOf(url));
                DebugLog.logKeyOnce();

                //到达支付结果页后隐藏页面，回到前台时关闭
                if (url.contains(getString(R.string.lz_cash_result_host))) {
                    webView.setVisibility(View.INVISIBLE);
                    payFinished = true;
                    finishIfPaid();
                }

                try {
                    // 是否为微信支付
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Every other URL is loaded in this same WebView, and returning true keeps the
                // navigation inside it. These loads do not carry the Referer header used for the
                // first page.
                view.loadUrl(url);
                return true;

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
                // The WebView reports progress from 0 to 100, and it is passed on unchanged.
                progressController.setProgress(newProgress);
            }
        });

        if (!TextUtils.isEmpty(payUrl)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "http://www.paysdk.example");
            DebugLog.logKeyOnce();

            // The custom Referer header is sent only with this first request. With no URL, nothing
            // is loaded and the page stays blank.
            webView.loadUrl(payUrl, headers);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logKeyOnce();
        resumed = true;
        finishIfPaid();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {

        // The progress helper is released before the WebView is destroyed, and super.onDestroy
        // runs last.
        progressController.release();

        //退出时先清除历史再销毁webview
        webView.clearHistory();
        webView.destroy();

        super.onDestroy();
    }

    /**
     * Finishes only when both flags are true; with one of them false the call does nothing and the
     * later event retries it.
     */
    final void finishIfPaid() {
        if (resumed && payFinished) {
            finish();
        }
    }
}
