/*
 * Runs one identity-verification step of registration inside a WebView. A plain launch reads the
 * stored user name, ID number, register type, phone and bind type, then asks ZmxyHelper for an
 * auth request; the reply of type 2995 carries the URL that loadUrl opens. When the activity is
 * relaunched with ZmxyHelper's register scheme, onNewIntent splits the URI into params and sign
 * and sends them on. A 2997 reply with result "0" sends request 503 and moves on to
 * RegisterOnLineThirdActivity. onPostHandle hides the progress dialog before it handles any reply.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 芝麻信用注册
 */
public class ZmxyRegisterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn_left;
    private TextView text_title;
    private String userName;
    private String idNumber;
    private RequestSender httpManger;
    private WebView webView;
    private LinearLayout linearSomething;
    private LinearLayout linearNothing;
    private WebSettings webSettings;
    /**
     * Set from the "url" field of the 2995 reply.
     */
    private String zmxyUrl;
    private RelativeLayout relate;
    /**
     * Both filled from the callback URI by getZmxySchemeParams before sendZmxyResult uses them.
     */
    private String params = "";
    private String sign = "";
    private int registerType;
    private String registerTel; // 用户输入的手机号
    private String registerBindType; // 绑定类型
    private String currentCertifyId;
    private Intent dataIntent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmxywebregister);
        initRes();
        httpManger = new RequestSender(this, mHandler, this);
        userName = RegisterPrefs.getInstance(this).getUserName();
        idNumber = RegisterPrefs.getInstance(this).getIdNumber();
        // Read directly from the "data" preferences file; the defaults are 0 and the empty string.
        registerType = RegisterPrefs.getInstance(this).context.getSharedPreferences("data", Activity.MODE_PRIVATE).getInt(
                        "Register_Type", 0);
        registerTel = RegisterPrefs.getInstance(this).context.getSharedPreferences("data", Activity.MODE_PRIVATE).getString(
                        "Register_Tel", "");
        registerBindType = RegisterPrefs.getInstance(this).getBindType();

        ZmxyHelper.getInstance();
        // A plain launch has no data URI, so getScheme returns null, equals is false, and the auth
        // request is sent.
        if (!ZmxyHelper.getZmxyRegisterName().equals(getIntent().getScheme())) {
            sendZmxyUrlAPP();
        }
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the getIntent calls below see the callback URI and not
        // the original launch.
        setIntent(intent);
        ZmxyHelper.getInstance();
        if (ZmxyHelper.getZmxyRegisterName().equals(getIntent().getScheme())) {
            getZmxySchemeParams(getIntent().getDataString());
            sendZmxyResult();
        }
    }

    private void initRes() {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        relate = (RelativeLayout) findViewById(R.id.relate);
        webView = (WebView) findViewById(R.id.webView);
        linearSomething = (LinearLayout) findViewById(R.id.linearSomething);
        linearNothing = (LinearLayout) findViewById(R.id.linearNothing);

        text_title.setText("人脸识别认证");
        AppConfig.getInstance();
        // Adds the shared header view for style 1 to the title bar.
        relate.addView(HeaderViewFactory.createHeaderView(this, 1, AppConfig.getHeaderStyle()));
        btn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(zmxyUrl);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ZmxyHelper.getInstance();
                // URLs that ZmxyHelper opens outside the app end this screen; all other URLs load
                // in the same WebView.
                if (ZmxyHelper.openExternalLink(ZmxyRegisterActivity.this, url)) {
                    finish();
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error switches to the empty-state layout.
                linearNothing.setVisibility(View.VISIBLE);
                linearSomething.setVisibility(View.GONE);
            };

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded.
                handler.cancel();
            };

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

        });

    }

    private void sendZmxyUrlAPP() {
        // The progress dialog is shown only if it exists and is not already visible; onPostHandle
        // hides it.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        ZmxyHelper.getInstance();
        ZmxyHelper.getInstance();
        ZmxyHelper.sendIdentityAuth(httpManger, userName, idNumber, ZmxyHelper.getZmxyRegisterName() + "");
    }

    private void sendZmxyResult() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        // A new RequestSender is built for this send and replaces the field.
        httpManger = new RequestSender(this, mHandler, this);
        ZmxyHelper.getInstance();
        ZmxyHelper.sendSignedAuth(httpManger, "", "", sign, params);
    }

    private void getZmxySchemeParams(String scheme) {
        ZmxyHelper.getInstance();
        // The prefix is the register name followed by "://?"; parseSignParams returns params at
        // index 0 and sign at index 1.
        String regText = ZmxyHelper.getZmxyRegisterName() + "://?";
        ZmxyHelper.getInstance();
        String[] temp = ZmxyHelper.parseSignParams(scheme, regText);
        params = temp[0];
        sign = temp[1];
    }
    
    /** 
     * 手机绑定 
     * @param phone 手机号码
     * @param bindType 绑定方式
     */
    private void sendMessage(String phone,String bindType){
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("phone", phone);
        requestMap.put("bindType", bindType);
        // Sent encrypted as request 503; onPostHandle has no case for its reply.
        httpManger.sendEncryptedRequest(503, requestMap);
    }
    

    @Override
    public void onPostHandle(int type, Object response, boolean isOk, int errorCode, String message) {
        super.onPostHandle(type, response, isOk, errorCode, message);
        // The dialog is hidden before either outcome is handled.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isOk) {
            switch (type) {
                case 2995:
                    JSONObject jsonObject = (JSONObject) response;
                    zmxyUrl = jsonObject.optString("url");
                    loadUrl();
                    break;
                case 2997:
                    JSONObject jsonObjectRes = (JSONObject) response;
                    String resCode = jsonObjectRes.optString("result");
                    // Only the result "0" sends the phone binding and opens the next step. Every
                    // 2997 reply, successful or not, then closes this screen.
                    if ("0".equals(resCode)) {
                        sendMessage(registerTel, registerBindType);
                        Intent intent = new Intent(ZmxyRegisterActivity.this, RegisterOnLineThirdActivity.class);
                        intent.putExtra("register_type", registerType);
                        intent.putExtra("register_tel", registerTel);
                        intent.putExtra("register_bind_type", registerBindType);
                        startActivity(intent);
                    }
                    finish();
                    break;
            }
        }
        else {
            // On failure the server's message is shown only when it is not empty, and the screen
            // stays open.
            if (message != null && !"".equals(message)) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
