/*
 * Shows a web page in a WebView with a title, both taken from the launching Intent, and turns some
 * link clicks into app actions. onCreate reads the extras, binds views through initRes and
 * setListener, then loads the page once if a URL was given. loadUrl applies the settings, starts
 * the load and installs a client whose shouldOverrideUrlLoading sends pay links to
 * BestoayPayNewActivity with the billing extras, share links to ShareHelper, and other links back
 * into the same view. When the pay flag is set, timeHandler reruns loadUrl every ten seconds until
 * onDestroy removes the runnable. Back and the title-bar button both open BestoayActivity first
 * when the FromWallet extra was true.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;

public class ActivityWebViewActivity extends BaseActivity {
    /**
     * 页面跳转需传入的属性：标题、网页地址、缴费标记
     */
    public static final String WEBVIEW_TITLE = "WEBVIEW_TITLE";
    public static final String WEBVIEW_URL = "WEBVIEW_URL";
    /**
     * The pay flag only counts when the extra's value is this same string, since onCreate compares
     * the two with equals.
     */
    public static final String WEBVIEW_PAY = "WEBVIEW_PAY";

    /**
     * Key whose extra value is handed unchanged to ShareHelper when the page follows a share link.
     */
    public static final String KEY_Share = "key_share";

    //用WEBVIEW_PAY标记这个页面是用来缴费的
    public String webViewPay;

    // h5分享字段，通过传入的key值进行分享
    public String shareKey;

    private String mTitle;
    private String webUrl;

    private RelativeLayout btn_left;

    private TextView text_title;

    private Intent dataIntent;

    private boolean isFromWallet;

    /**
     * Matched as substrings anywhere in a followed URL, so a URL such as ...?type=jiaofei&x=1
     * takes the pay branch; the pay test runs before the share test.
     */
    public static final String TYPE_PAY = "type=jiaofei";
    public static final String TYPE_SHARE = "type=share";

    private WebView webView;
    private WebSettings webSettings;

    /**
     * Holds the same key string as ArrearageResultActivity.Arrearage_AgentCode, so a sender may
     * use either constant.
     */
    public static final String Arrearage_AgentCode = "Arrearage_AgentCode";

    private String agentCode;
    private String yzfName;
    private String yzfCode;
    private String yzfCallback;

    /**
     * 每个十秒刷新一次h5页面
     */
    public static final int refreshTime = 10000;
    private Handler timeHandler = new Handler();
    /**
     * Reloads the page and then reposts itself, so once first posted it repeats every refreshTime
     * ms until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadUrl();
            timeHandler.postDelayed(this, (long) refreshTime);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_load);
        dataIntent = getIntent();
        mTitle = dataIntent.getStringExtra(WEBVIEW_TITLE);
        webUrl = dataIntent.getStringExtra(WEBVIEW_URL);
        shareKey = dataIntent.getStringExtra(KEY_Share);
        webViewPay = dataIntent.getStringExtra(WEBVIEW_PAY);
        agentCode = dataIntent.getStringExtra(Arrearage_AgentCode);
        yzfName = dataIntent.getStringExtra(ArrearageResultActivity.Arrearget_yzfName);
        yzfCode = dataIntent.getStringExtra(ArrearageResultActivity.Arrearge_yzfCode);
        yzfCallback = dataIntent.getStringExtra(ArrearageResultActivity.Arrearget_yzfCallback);
        // FromWallet defaults to false, so only callers that set it are sent back to the wallet
        // screen on exit.
        isFromWallet = dataIntent.getBooleanExtra("FromWallet", false);
        // initRes must run before setListener, which attaches to the btn_left it finds, and before
        // loadUrl, which uses webView.
        initRes();
        setListener();

        // A null or empty URL skips the first load; the refresh timer below is still started if
        // the pay flag is set.
        if (null != webUrl && !"".equals(webUrl)) {
            this.loadUrl();
        }
        if (webViewPay != null && webViewPay.equals(WEBVIEW_PAY)) {
            // The first reload comes ten seconds after the initial load, not immediately.
            timeHandler.postDelayed(runnable, (long) refreshTime);
        }
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }


    private void setListener() {
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Opens the wallet screen before finishing so that leaving the page lands there;
                // otherwise the activity just closes.
                if (isFromWallet) {
                    Intent intent = new Intent(ActivityWebViewActivity.this, BestoayActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    private void initRes() {
        webView = (WebView) findViewById(R.id.webview);
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title.setText(mTitle);
    }

    private void loadUrl() {
        // Settings and a new WebViewClient are applied on every call, including each timed
        // refresh, so the newest client replaces the previous one.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
        webSettings.setAllowFileAccess(true);// 设置允许在WebView使用File协议
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.requestFocus();//触摸焦点起作用
        webView.loadUrl(webUrl);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /**
                 * 判定H5页面上的URL地址，如果包含缴费type ，则跳转至缴费界面
                 */
                if (url.contains(TYPE_PAY)) {
                    Intent intent = new Intent(ActivityWebViewActivity.this, BestoayPayNewActivity.class);
                    intent.putExtra(ArrearageResultActivity.Arrearage_Account, dataIntent.getStringExtra(ArrearageResultActivity.Arrearage_Account));
                    intent.putExtra(ArrearageResultActivity.Arrearage_TransCode, dataIntent.getStringExtra(ArrearageResultActivity.Arrearage_TransCode));
                    intent.putExtra(ArrearageResultActivity.Arrearage_AgentCode, agentCode);
                    intent.putExtra(ArrearageResultActivity.Arrearge_yzfCode, yzfCode);
                    intent.putExtra(ArrearageResultActivity.Arrearget_yzfName, yzfName);
                    intent.putExtra(ArrearageResultActivity.Arrearget_yzfCallback, yzfCallback);
                    startActivity(intent);
                    // Finishing drops this page, so returning from the pay screen does not show it
                    // again.
                    finish();
                }
                //如果包含分享type，则调用分享接口
                else if (url.contains(TYPE_SHARE)) {
                    ShareHelper.getInstance().shareIfKeyPresent(ActivityWebViewActivity.this, shareKey);
                } else {
                    view.loadUrl(url);
                }
                // Returning true in all three branches stops the WebView from loading the URL on
                // its own; only the else branch loads it, explicitly, into the same view.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reports page progress to the applog tracker before the default handling.
                Tracker.onPageFinished(this, view, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isFromWallet) {
            Intent intent = new Intent(this, BestoayActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes the pending refresh so the runnable stops calling loadUrl once the activity is
        // destroyed.
        timeHandler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
