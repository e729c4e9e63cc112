/*
 * Shows a web page in a WebView and routes link clicks through a WebViewManager stack, so the back
 * action either pops that stack or closes the screen. The client's onPageStarted calls getData
 * with each URL. For article-style URLs, getData shows the share icon and downloads the page again
 * with Jsoup on a background thread. That fills the title, excerpt and URL fields that the share
 * click later reads. A loading overlay stays up until a page finishes, and a load error replaces
 * the WebView with an error view that refresh reverses.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.utils.WebViewManager;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NJZXWebActivity extends BaseActivity {
    private String mUrl;
    private String title;
    private WebView webView;
    private TextView textTitle;
    private RelativeLayout butBack;
    private RelativeLayout butRefresh;
    private RelativeLayout no_tip;
    private RelativeLayout waitLay;
    private String userUrl;
    private String userContent;
    private ImageView imgShare;
    /**
     * Page title from the last parsed page, split on spaces; only element 0 is handed to sharing.
     */
    private String[] spTitle;
    /**
     * Built after the client exists because it is given that client. webView is reassigned to
     * whatever view it returns, so refresh and back act on the view currently shown.
     */
    private WebViewManager stack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_web_new);
        mUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        // A missing or empty "title" extra falls back to the default label.
        if (null == title || title.equals("")) {
            title = "智能语音";
        }
        imgShare = (ImageView) findViewById(R.id.imgShare);

        webView = (WebView) findViewById(R.id.voice_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network rather than the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebViewClient _webviewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /* 回退方式为新开webview */
                if (!url.endsWith("type=tab")) {
                    // The field now points at the new view, so later reloads, URL checks and error
                    // handling use it. Returning true below tells the WebView this method handled
                    // the navigation itself.
                    webView = stack.openUrlInNewWebView(url);
                } else {
                    /* 回退方式为直接返回上一个页面 */
                    view.loadUrl(url);
                }
                /* 这里一定要返回true */
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
                // Share state is recomputed for every page start, so the share icon follows the
                // URL now loading.
                getData(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                waitLay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // The error view covers the page. Refresh hides it again, shows the page and reloads.
                no_tip.setVisibility(View.VISIBLE);
                waitLay.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        };
        webView.setWebViewClient(_webviewClient);
        // The manager receives the initial view and the same client, which is why the client is a
        // local object rather than inlined.
        stack = new WebViewManager(webView, _webviewClient);
        webView.loadUrl(mUrl);

        butRefresh = (RelativeLayout) findViewById(R.id.btn_refresh);
        butBack = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        waitLay = (RelativeLayout) findViewById(R.id.wait_lay);
        // The overlay stays visible until onPageFinished or onReceivedError hides it.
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
                historyBack();
            }
        });
        textTitle.setText(title);

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ShareHelper shareHelper = ShareHelper.getInstance();
                // The share text comes from the last page that getData parsed successfully (none
                // before the first one is parsed).
                shareHelper.shareTitleExtra = spTitle == null ? null : spTitle[0];
                shareHelper.shareTextExtra = userContent;
                shareHelper.shareContentUrl = userUrl;
                shareHelper.shareType = 2;
                shareHelper.shareKey = "csbmtsweb";
                shareHelper.activity = NJZXWebActivity.this;
                shareHelper.requestShareInfo("csbmtsweb");
            }
        });
    }

    /**
     * 使用webview回退
     */
    private void historyBack() {
        try {
            // 栈中存在其webview，且其回退方式不是回退到普通页面
            if (stack.canGoBackInStack() && !webView.getUrl().endsWith("type=tab")) {
                imgShare.setVisibility(View.GONE);
                // The share icon is hidden because the page being restored has not been passed
                // back through getData.
                webView = stack.goBack();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 捕获返回事件
     */
    @Override
    public void onBackPressed() {
        // Hardware back uses the same stack logic as the title-bar button.
        historyBack();
    }

    /**
     * 获取数据
     */
    private void getData(final String tempUrl) {
        // Example: ".../p/a_b_c.html" leaves ".../p/a_b_c", so the last segment "a_b_c" has 3
        // parts and sharing is offered. ".../p/index.html" leaves "index", which has 1 part, so
        // the icon is hidden.
        String noHtml = tempUrl.split(".html")[0];
        String[] hh = noHtml.split("/");
        if (hh[hh.length - 1].split("_").length != 3) {
            imgShare.setVisibility(View.GONE);
        } else {
            imgShare.setVisibility(View.VISIBLE);
            // The network fetch runs off the main thread. The fields are filled only when it
            // completes, so a share tapped earlier sends the previous values.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Document doc;
                    try {
                        doc = Jsoup.connect(tempUrl).get();
                        String title = doc.getElementsByClass("main_title").text();
                        String content = doc.getElementsByClass("main_content").text();
                        // For example, a title of "Headline Subtitle" gives ["Headline",
                        // "Subtitle"].
                        spTitle = title.split(" ");
                        // The excerpt is capped at 40 characters; shorter text is kept whole.
                        userContent = content.length() > 40 ? content.substring(0, 40) : content;
                        userUrl = tempUrl;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
