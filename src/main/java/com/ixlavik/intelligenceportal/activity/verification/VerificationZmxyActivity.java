/*
 * Shows a web page for face verification and reports its outcome to the server. When started
 * without the ZmxyHelper app-name scheme, it loads the "url" extra into the WebView. When a new
 * intent arrives with the app-safe-name scheme, it parses params and sign from the intent's data
 * string and sends them as request 2311. A 2311 result of "0" opens the main screen, and any other
 * result shows a failure toast; the activity finishes either way. A 2310 reply loads its url into
 * the same WebView.
 */
package com.ixlavik.intelligenceportal.activity.verification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerificationZmxyActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_title;
    private RelativeLayout btn_left;
    private LinearLayout linearNothing;
    private LinearLayout linearSomething;
    private WebView webView;
    private WebSettings webSettings;
    private RequestSender httpManger;
    /**
     * params and sign start empty and are filled by getZmxySchemeParams just before sendZmxyResult
     * reads them.
     */
    private String params = "";
    private String sign = "";
    private String idNumber;
    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmxyweb);
        httpManger = new RequestSender(this, mHandler, this);
        initRes();
        // When started from VerificationTypeActivity with an explicit intent, getScheme() is null
        // and equals(null) is false, so the url extra is loaded.
        if (!ZmxyHelper.getInstance().getZmxyAppName().equals(getIntent().getScheme())) {
            loadUrl(getIntent().getStringExtra("url"));
        }

        updateStatusBar(findViewById(R.id.layout),
                getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    private void initRes() {
        text_title = (TextView) this.findViewById(R.id.text_title);
        btn_left = (RelativeLayout) this.findViewById(R.id.btn_left);
        webView = (WebView) this.findViewById(R.id.webView);
        linearSomething = (LinearLayout) this.findViewById(R.id.linearSomething);
        linearNothing = (LinearLayout) this.findViewById(R.id.linearNothing);
        text_title.setText("人脸识别");
        btn_left.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because dealScheme reads getIntent(); without it the data string
        // would come from the original launch intent.
        setIntent(intent);
        if (ZmxyHelper.getInstance().getZmxyAppSafeName().equals(getIntent().getScheme())) {
            dealScheme();
        }

    }

    private void dealScheme() {
        // Parsing must come first, otherwise 2311 would carry the empty initial params and sign.
        getZmxySchemeParams(getIntent().getDataString());
        sendZmxyResult();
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

    private void loadUrl(String url) {
        // The settings are applied again on every call, so a 2310 reply reloads with the same
        // configuration.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link that ZmxyHelper opens outside closes this activity. Any other link is
                // loaded in this WebView, and returning true keeps the navigation here.
                if (ZmxyHelper.getInstance().openExternalLink(VerificationZmxyActivity.this, url)) {
                    finish();
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            // 当WebView加载页面的时候请求网络出错，就会在这个方法中处理,然后显示自定义错误页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // A load error swaps the page area for the empty-state layout.
                linearNothing.setVisibility(View.VISIBLE);
                linearSomething.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing it.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page start and finish are reported to Tracker before the default handling.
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

    /** 处理scheme回调参数 */
    private void getZmxySchemeParams(String dataString) {
        // The data string is split using the prefix "<safeName>://?". Element 0 becomes params and
        // element 1 becomes sign, so the result needs at least two entries.
        String[] temp =
                ZmxyHelper.getInstance().parseSignParams(dataString,
                        ZmxyHelper.getInstance().getZmxyAppSafeName() + "://?");
        params = temp[0];
        sign = temp[1];
    }

    private void sendZmxyResult() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        // A new RequestSender replaces the one made in onCreate before each send.
        httpManger = new RequestSender(this, mHandler, this);
        ZmxyHelper.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        // type "0" and the empty oemId match the 2349 query sent by VerificationTypeActivity.
        map.put("oemId", "");
        map.put("type", "0");
        map.put("sign", sign);
        map.put("params", params);
        httpManger.sendEncryptedRequest(2311, map);
    }

    @Override
    public void onPostHandle(int msgid, Object data, boolean success, int messageCode,
            String errMsg) {
        super.onPostHandle(msgid, data, success, messageCode, errMsg);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }

        if (success) {

            switch (msgid) {
                case 2310: {
                    JSONObject result = (JSONObject) data;
                    String url = result.optString("url");
                    loadUrl(url);
                }
                    break;
                case 2311:
                    JSONObject jsonObject = (JSONObject) data;
                    // Only a result of exactly "0" counts as success. finish() runs after either
                    // branch, so the page closes whether or not the check passed.
                    if (jsonObject.optString("result").equals("0")) {
                        IpApplication.getInstance().intentToMain();
                    } else {
                        Toast.makeText(VerificationZmxyActivity.this, "支付宝人脸识别认证失败，请重新认证", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            // Every failed reply gets a toast: a long one with the server text, or a short
            // fallback when errMsg is null or empty.
            if (errMsg != null && !"".equals(errMsg)) {
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "网络连接失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
