/*
 * Shows a web page in an in-app WebView, taking the URL and an optional title from the launching
 * intent. A custom WebViewClient keeps followed links inside the view and hides the loading
 * overlay when a page finishes. On a load error it swaps the page for an error panel, and the
 * refresh button reverses that swap and reloads. The title-bar back button and the system back key
 * share one rule: step back in the WebView history unless the current URL ends with "type=tab",
 * otherwise leave the activity.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;
    private RelativeLayout butRefresh;
    private RelativeLayout butBack;
    private TextView textTitle;
    private RelativeLayout no_tip;
    private LinearLayout waitLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_web);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to a fixed default text.
        if (title == null || title.equals("")) {
            title = "智能语音";
        }

        webView = (WebView) findViewById(R.id.voice_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are fetched from the network rather than the WebView cache, so a reload requests
        // the content again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link in this
                // WebView instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                // The wait overlay made visible in onCreate and by refresh is hidden once any page
                // finishes loading.
                waitLay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden and the no_tip panel shown; the refresh
                // button is the only path here that makes the WebView visible again.
                no_tip.setVisibility(View.VISIBLE);
                waitLay.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(url);
        butRefresh = (RelativeLayout) findViewById(R.id.btn_refresh);
        butBack = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        waitLay = (LinearLayout) findViewById(R.id.wait_lay);
        // The overlay stays visible from the start until onPageFinished or onReceivedError hides
        // it.
        waitLay.setVisibility(View.VISIBLE);
        butRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                no_tip.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                waitLay.setVisibility(View.VISIBLE);
            }
        });
        butBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A URL ending in "type=tab" is treated as a top page: even with history behind
                // it, back closes the activity.
                if (webView.canGoBack() && !webView.getUrl().endsWith("type=tab"))
                    webView.goBack();
                else
                    finish();
            }
        });
        textTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack() && !webView.getUrl().endsWith("type=tab"))
            webView.goBack();
        else
            super.onBackPressed();
    }
}
