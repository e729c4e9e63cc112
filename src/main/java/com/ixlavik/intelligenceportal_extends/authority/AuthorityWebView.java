/*
 * Shows a web authorization page and returns the user's choice to the calling app. onCreate reads
 * three field statuses and values plus a callback scheme from the launching intent. loadUrl then
 * sets up the WebView, and postHttps POSTs an encrypted JSON description of those fields, built by
 * parseParam, to the page URL taken from resources. The page answers by navigating to a URL: one
 * holding the cancel marker closes the screen, and one holding the authority marker passes the
 * encrypted text after "authority=" to callBack. callBack decrypts that text, opens the callback
 * scheme with the consented values in an encrypted URI, and closes the activities.
 */
package com.ixlavik.intelligenceportal_extends.authority;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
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
import com.ixlavik.intelligenceportal.utils.CipherUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页授权
 */
public class AuthorityWebView extends BaseActivity implements View.OnClickListener {
    /**
     * Markers looked for in URLs the page navigates to; BTN_AUTHORITY_CANCEL begins with
     * BTN_AUTHORITY, so any cancel URL also matches the plain marker.
     */
    public static final String       BTN_AUTHORITY        = "mynj_authority"; // 授权
    public static final String       BTN_AUTHORITY_CANCEL = "mynj_authority_cancel"; // 取消授权
    // 授权状态
    public static final String       VALUE_NECESSARY      = "1";               // 必需授权
    /**
     * Only VALUE_NECESSARY is compared in callBack, so a field with this status, or any status
     * other than "1", is left out of the reply.
     */
    public static final String       VALUE_OPTIONAL       = "2";               // 可选授权
    // 授权状态
    private String                   nameStatus;                               // 应用姓名字段
    /**
     * Filled from intent extras in onCreate and sent unchanged to the page by parseParam; a
     * missing extra stays null.
     */
    private String                   mobileStatus;                             // 应用手机字段
    private String                   idNumStatus;                              // 应用身份证字段
    // 授权值
    private String                   nameValue;                                // 姓名值
    /**
     * These are the values returned in callBack, so the page only chooses which fields go back,
     * never what they contain.
     */
    private String                   mobileValue;                              // 手机号值
    private String                   idNumValue;                               // 身份证值
    // 回调页面
    private String                   callBackScheme;

    private WebView                  webView;
    /**
     * Set from the authority_web_url resource in onCreate; inside shouldOverrideUrlLoading the
     * parameter of the same name hides this field.
     */
    private String                   url;
    private WebSettings              webSettings;

    /** 返回 */
    private RelativeLayout           btn_left;
    /** title */
    private TextView                 text_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authority_webview);
        // 获取参数
        Intent intent = getIntent();
        // Extras must be read before loadUrl, because parseParam and callBack use these fields.
        nameStatus = intent.getStringExtra("mynjNameStatus");
        mobileStatus = intent.getStringExtra("mynjMobileStatus");
        idNumStatus = intent.getStringExtra("mynjIdNumberStatus");
        nameValue = intent.getStringExtra("mynjNameValue");
        mobileValue = intent.getStringExtra("mynjMobileValue");
        idNumValue = intent.getStringExtra("mynjIdNumber");
        callBackScheme = intent.getStringExtra("callBackScheme");
        // 初始化
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        webView = (WebView) findViewById(R.id.webView);
        // 设置
        text_title.setText("网页授权");
        // 监听
        btn_left.setOnClickListener(this);

        // url must be set before loadUrl, since the deferred POST in postHttps reads this field.
        url = getString(R.string.authority_web_url);
        loadUrl();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int viewId = view.getId();
        switch (viewId) {
            // The back button is the only view given this listener; it closes the page without
            // sending anything to the callback scheme.
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadUrl() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient()); // 辅助 WebView
                                                           // 处理 Javascript
                                                           // 的对话框

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView from navigating itself, so page
                // links act only as signals. The cancel marker is tested first because a cancel
                // URL also contains BTN_AUTHORITY; a URL with neither marker is ignored.
                if (url.contains(BTN_AUTHORITY_CANCEL)) {
                    finish();
                } else if (url.contains(BTN_AUTHORITY)) {
                    // Takes the text between the first and any second "authority="; for example
                    // ".../mynj_authority?authority=XYZ" yields "XYZ".
                    callBack(url.split("authority=")[1]);
                }
                return true;
            }

            // 证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of going on to the
                // page.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {

            }
        });

        // Called after both clients are set, so the first load already goes through them.
        postHttps();
    }

    /**
     * 通过Post请求loadUrl
     */
    private void postHttps() {
        // Defers the load to the UI thread's message queue instead of running it inside onCreate.
        webView.post(new Runnable() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void run() {
                try {
                    // Body steps: parseParam JSON, URL-encoded as UTF-8, encrypted by CipherUtil,
                    // and the resulting string's UTF-8 bytes sent as the POST body.
                    webView.postUrl(url,
                            CipherUtil.encrypt(URLEncoder.encode(parseParam(), "utf-8"), "PLACEHOLDER_KEY")
                                    .getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理接口入参，返回组拼好的字符串
     * 
     * @return
     */
    private String parseParam() {
        // Result shape is
        // {"authority":{"mynjName":{status,value},"mynjMobile":{...},"mynjIdNumber":{...}}}; with
        // org.json, put with a null value removes that key, so a missing extra leaves its inner
        // key out.
        JSONObject jo = new JSONObject();

        JSONObject jsonObject = new JSONObject();
        JSONObject nameJson = new JSONObject();
        JSONObject mobileJson = new JSONObject();
        JSONObject idNumberJson = new JSONObject();

        try {
            // 应用姓名字段
            nameJson.put("status", nameStatus);
            nameJson.put("value", nameValue);
            jsonObject.put("mynjName", nameJson);

            // 应用手机号字段
            mobileJson.put("status", mobileStatus);
            mobileJson.put("value", mobileValue);
            jsonObject.put("mynjMobile", mobileJson);

            // 应用身份证字段
            idNumberJson.put("status", idNumStatus);
            idNumberJson.put("value", idNumValue);
            jsonObject.put("mynjIdNumber", idNumberJson);

            jo.put("authority", jsonObject);

            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException.
        return null;
    }

    /**
     * 解析授权信息并返回并且拉回应用页面接口
     * 
     * @param ps
     *            加密的授权信息
     */
    private void callBack(String ps) {
        try {
            // 解密授权信息
            JSONObject js = new JSONObject(
                    CipherUtil.decrypt(ps, AuthorityNetActivity.AESPAS));
            Uri uri;
            String newParam = "";
            // 用户点击授权，返回后台信息
            if (VALUE_NECESSARY.equals(js.opt("mynjNameStatus"))) {
                // Each consented field adds key=value, with "&" before every pair but the first.
                // Example: name and id number consented, mobile not, gives
                // "mynjName=<name>&mynjIdNumber=<id>"; none consented leaves an empty string.
                newParam = !"".equals(newParam) ? newParam + "&mynjName=" + nameValue
                        : "mynjName=" + nameValue;
            }
            if (VALUE_NECESSARY.equals(js.opt("mynjMobileStatus"))) {
                newParam = !"".equals(newParam) ? newParam + "&mynjMobile=" + mobileValue
                        : newParam + "mynjMobile=" + mobileValue;
            }
            if (VALUE_NECESSARY.equals(js.opt("mynjIdNumberStatus"))) {
                newParam = !"".equals(newParam) ? newParam + "&mynjIdNumber=" + idNumValue
                        : newParam + "mynjIdNumber=" + idNumValue;
            }
            String enNewParam = CipherUtil.encrypt(URLEncoder.encode(newParam, "utf-8"),
                    AuthorityNetActivity.AESPAS);
            uri = Uri.parse(callBackScheme + "://" + enNewParam);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            AuthorityWebView.this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有可处理回调地址的应用，直接结束
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after a successful start and after each of the three caught exceptions, then finish
        // closes this screen.
        IpApplication.getInstance().removeALLActivity();
        finish();
    }
}
