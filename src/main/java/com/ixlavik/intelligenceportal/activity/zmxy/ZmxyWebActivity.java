package com.ixlavik.intelligenceportal.activity.zmxy;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.alipay.AlipayHolder;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.dialog.DialogManager;

import java.util.List;

import org.json.JSONObject;

public class ZmxyWebActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    private WebView webView;
    private WebSettings webSettings;
    private RelativeLayout btn_left;
    private TextView text_title;
    private RequestSender httpManger;

    /**
     * oemId and param are set by getSchemeParams; oemId is also persisted, because sendZmxyResult
     * runs on a later intent and reads it back from RegisterPrefs.
     */
    private String oemId = "";
    private String param = "";
    private String params = "";
    private String sign = "";
    /**
     * Raw text from the launch intent extra; it is null when the extra is absent and is parsed by
     * getSchemeParams.
     */
    private String htmlContent;

    private LinearLayout linearSomething;
    private LinearLayout linearNothing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zmxyweb);
        httpManger = new RequestSender(this, mHandler, ZmxyWebActivity.this);
        htmlContent = getIntent().getStringExtra("");
        initRes();
        ZmxyHelper.getInstance();
        // Launches not on the H5 scheme parse the extra and request the page URL; a
        // callback-scheme launch skips this.
        if (!ZmxyHelper.getZmxyH5Name().equals(getIntent().getScheme())) {
            getSchemeParams(htmlContent);
        }
        updateStatusBar(findViewById(R.id.layout),
                getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    private void initRes() {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        webView = (WebView) findViewById(R.id.webView);
        linearSomething = (LinearLayout) findViewById(R.id.linearSomething);
        linearNothing = (LinearLayout) findViewById(R.id.linearNothing);
        text_title.setText("");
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

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getIntent() below return the callback URI rather than
        // the first launch intent.
        setIntent(intent);
        ZmxyHelper.getInstance();
        if (ZmxyHelper.getZmxyH5Name().equals(getIntent().getScheme())) {
            getZmxySchemeParams(getIntent().getDataString());
            sendZmxyResult();
        }
    }

    @SuppressWarnings("deprecation")
    private void loadUrl(String url) {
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
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                // http and https links follow the same path as in the app flow: openExternalLink
                // first, otherwise loaded in this WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    ZmxyHelper.getInstance();
                    if (ZmxyHelper.openExternalLink(ZmxyWebActivity.this, url)) {
                        ZmxyWebActivity.this.finish();
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                } else{
                    AlipayHolder.instance = new AlipayHolder();
                    PackageManager packageManager = getPackageManager();
                    Intent action = new Intent(Intent.ACTION_VIEW);
                    action.setData(Uri.parse("alipays://"));
                    List<ResolveInfo> list = packageManager
                            .queryIntentActivities(action,
                                    PackageManager.GET_RESOLVED_FILTER);

                    // isValid is false when the query returns null or an empty list.
                    boolean isValid = !(list == null || list.size() <= 0);

                    if( !isValid){
                        // no app can handle the alipays:// scheme, show a tip dialog instead
                        if (DialogManager.instance == null) {
                            // The DialogManager singleton is created on demand, although the tip
                            // dialog below is built directly.
                            DialogManager.instance = new DialogManager();
                        }
                        String tips = getResources().getString(R.string.register_zmxy_uninstall);
                        // A translucent dialog without a title; touching outside does not close
                        // it, so only the OK button dismisses it.
                        final Dialog dialog = new Dialog(ZmxyWebActivity.this,
                                android.R.style.Theme_Translucent_NoTitleBar);
                        dialog.setCanceledOnTouchOutside(false);
                        View contentView = LayoutInflater.from(ZmxyWebActivity.this)
                                .inflate(R.layout.res_tip_pop_one, null);
                        dialog.setContentView(contentView);
                        TextView textTips = (TextView) contentView.findViewById(R.id.textTips);
                        Button btnOk = (Button) contentView.findViewById(R.id.btnOk);
                        btnOk.setText("");
                        textTips.setText(tips);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Returning true stops the WebView from trying to load a scheme that no
                        // installed app handles.
                        return true;
                    }
                }
                ZmxyHelper.getInstance();
                if (ZmxyHelper.openExternalLink(ZmxyWebActivity.this,url)) {
                    ZmxyWebActivity.this.finish();
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Any load error switches to the empty view with no retry.
                linearNothing.setVisibility(View.VISIBLE);
                linearSomething.setVisibility(View.GONE);
            }

            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // SSL errors cancel the load.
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
        });
    }

    /**
     * 从传入的内容解析oemId和参数，并请求认证URL
     */
    private void getSchemeParams(String params) {
        ZmxyHelper.getInstance();
        // parseOemParams returns oemId at index 0 and param at index 1.
        String[] arrStr = ZmxyHelper.parseOemParams(params, "");
        oemId = arrStr[0];
        param = arrStr[1];
        // Saving oemId here is what lets the later sendZmxyResult call send it, since that call
        // runs after this data is gone from the intent.
        RegisterPrefs.getInstance(ZmxyWebActivity.this).setSavedKeyValue(oemId);
        sendZmxyUrlThirdparty();
    }

    /**
     * 从双向认证回调的URL获取返回参数
     */
    private void getZmxySchemeParams(String params) {
        ZmxyHelper.getInstance();
        // Unlike the app flow, the prefix handed to parseSignParams is the bare H5 name with
        // nothing appended.
        String payflag = ZmxyHelper.getZmxyH5Name()+ "";
        ZmxyHelper.getInstance();
        String[] arrStr = ZmxyHelper.parseSignParams(params, payflag);
        this.params = arrStr[0];
        this.sign = arrStr[1];
    }

    /**
     * 请求芝麻信用认证页面的URL
     */
    private void sendZmxyUrlThirdparty() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        ZmxyHelper.getInstance();
        // The callback scheme is sent as the H5 name plus "://", the same scheme onNewIntent
        // checks for.
        ZmxyHelper.sendOemAuth(httpManger, oemId, param, ZmxyHelper.getZmxyH5Name()+"://");
    }

    /**
     * 提交双向认证回调中的签名和参数
     */
    private void sendZmxyResult() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        // A fresh RequestSender replaces the one from onCreate before the signed result is
        // submitted.
        httpManger = new RequestSender(this, mHandler, ZmxyWebActivity.this);

        ZmxyHelper.getInstance();
        ZmxyHelper.sendSignedAuth(httpManger,
                RegisterPrefs.getInstance(ZmxyWebActivity.this).getSavedKeyValue(), "", sign, params);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostHandle(int requestCode, Object data, boolean isSuccess,
            int resultCode, String responseMsg) {
        super.onPostHandle(requestCode, data, isSuccess, resultCode,
                responseMsg);
        // The dialog is closed before the success check, so it also closes on failure.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }

        if (isSuccess) {
            switch (requestCode) {
                case 2996:
                    // The reply is treated as a JSONObject; a missing url gives "", which is still
                    // passed to loadUrl.
                    JSONObject signs = (JSONObject) data;
                    String url = signs.optString("url");
                    loadUrl(url);
                    break;
                case 2997:
                    JSONObject json = (JSONObject) data;
                    String result = json.optString("result");
                    Message msg1 = new Message();
                    msg1.what = 0;
                    // The whole reply goes to the RegisterPrefs handler as a message with what 0,
                    // and this activity finishes afterwards.
                    msg1.obj = json;
                    RegisterPrefs.getInstance(ZmxyWebActivity.this).handler.sendMessage(msg1);
                    ZmxyWebActivity.this.finish();
                    break;
                default:
                    break;
            }
        } else {
            // Only a non-empty server message produces a toast; an empty or null message leaves
            // the failure silent.
            if (null != responseMsg && !"".equals(responseMsg)) {
                Toast.makeText(ZmxyWebActivity.this,responseMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
