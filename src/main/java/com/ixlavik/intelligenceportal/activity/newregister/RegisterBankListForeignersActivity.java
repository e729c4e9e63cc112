/*
 * Shows a list of banks in a WebView. onCreate first picks the page address: the configured
 * "support_bank_url_new" entry when it exists and has a non-null value, otherwise a built-in
 * default. It then binds the views, sets up the WebView and loads that address. The order matters:
 * url must be set before loadUrl reads it, and initRes must run before loadUrl because loadUrl
 * uses the webView field that initRes assigns. The back button only closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;

/****************************************************
 * 这是银行列表页面
 * *
 * *
 */
public class RegisterBankListForeignersActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_title;
    private RelativeLayout btn_left;
    private WebView webView;
    private WebSettings webSettings;

    /**
     * Page address resolved once in onCreate; the url parameters inside the WebViewClient
     * callbacks shadow this field.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_bank_list);

        // The default address is used in two cases: when the key is missing and when the entry
        // holds a null value.
        if (IpApplication.configMap.containsKey("support_bank_url_new")) {
            if (IpApplication.configMap.get("support_bank_url_new").getValue() != null) {
                url = IpApplication.configMap.get("support_bank_url_new").getValue();
            } else {
                url = "https://m.portal.example:11100/portalWeb/bank2/banknew.html";
            }
        } else {
            url = "https://m.portal.example:11100/portalWeb/bank2/banknew.html";
        }
        // initRes must come before loadUrl, since loadUrl calls getSettings() on webView, which
        // stays null until initRes finds it.
        initRes();
        loadUrl();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }

    private void initRes() {
        text_title = findViewById(R.id.text_title);
        btn_left = findViewById(R.id.btn_left);
        webView = findViewById(R.id.webView);

        text_title.setText("银行列表");
        btn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void loadUrl() {
        //默认的设置
        webSettings = webView.getSettings();
        // The list page needs JavaScript, and script may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A plain WebChromeClient is attached, so browser UI events get default handling.
        webView.setWebChromeClient(new WebChromeClient());
        // Setting any WebViewClient keeps link navigation inside this WebView. The override only
        // reports page start and finish to Tracker before the default handling runs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);

            }
        });

        webView.loadUrl(url);
    }


}
