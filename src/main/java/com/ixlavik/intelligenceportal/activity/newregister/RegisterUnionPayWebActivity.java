/*
 * WebView screen that runs a bank real-name check in a remote H5 page and reacts to its result. It
 * POSTs the retParam extra as a UTF-8 body to a configured address, or to a built-in default. The
 * page reports back by calling rnaRespCallBack on the object registered under the name android. An
 * authStatus of 1 moves on to the fourth registration step. Any other status sends request 2710,
 * whose successful reply stores the returned account details in RegisterPrefs and, unless the
 * account exists or the daily limit is hit, re-posts the new retParam to the page.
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
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 * <p/>
 * 银联H5调用
 */

public class RegisterUnionPayWebActivity extends BaseActivity implements View.OnClickListener {

    private Intent dataIntent;
    private TextView text_title;//标题
    private RelativeLayout btn_left;//左边箭头
    private RelativeLayout relate;//头布局

    //请求地址
    private String url;
    private String edit_unionpay_name;
    private String edit_unionpay_tel;
    private String edit_unionpay_idnum;


    //webview
    private WebView webView;
    private WebSettings webSettings;
    private LinearLayout linearSomething;
    private LinearLayout linearNothing;

    /**
     * POST body for the H5 page; it starts as the intent extra and is replaced by each successful
     * 2710 reply.
     */
    private String retParam;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_unionpay_web);

        // The bank_url entry in the app config map is used when it is present with a non-null
        // value; otherwise the built-in address is used.
        if (IpApplication.configMap.containsKey("bank_url") && IpApplication.configMap.get("bank_url").getValue() != null) {
            url = IpApplication.configMap.get("bank_url").getValue();
        } else {
            url = "https://203.0.113.10/xposp/onlineRna/rna!toRna.do?csmId=01&clientType=android";
        }
        dataIntent = getIntent();
        retParam = dataIntent.getStringExtra("retParam");
        edit_unionpay_name = dataIntent.getStringExtra("edit_unionpay_name");
        edit_unionpay_tel = dataIntent.getStringExtra("edit_unionpay_tel");
        edit_unionpay_idnum = dataIntent.getStringExtra("edit_unionpay_idnum");

        // Views must be bound before loadUrl, because the WebViewClient toggles linearSomething
        // and linearNothing.
        initRes();

        loadUrl();

        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }

    private void initRes() {

        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        relate = (RelativeLayout) findViewById(R.id.relate);

        webView = (WebView) findViewById(R.id.webView);

        linearSomething = (LinearLayout) findViewById(R.id.linearSomething);
        linearNothing = (LinearLayout) findViewById(R.id.linearNothing);
        text_title.setText("银联实名认证");
        AppConfig.getInstance();
        relate.addView(HeaderViewFactory.createHeaderView(this, 2,
                AppConfig.getHeaderStyle()));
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

    //加载Url地址
    @SuppressLint("JavascriptInterface")
    private void loadUrl() {
        // JavaScript must be enabled for the page to call the interface added below.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A load error hides the content area and shows the empty-state layout instead.
                linearNothing.setVisibility(View.VISIBLE);
                linearSomething.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the default WebViewClient handling, which cancels the load on a
                // certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reports page start and finish to the applog tracker before the default handling
                // runs.
                Tracker.onPageFinished(this, view, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Page JavaScript reaches rnaRespCallBack as window.android; only methods carrying the
        // JavascriptInterface annotation are callable.
        webView.addJavascriptInterface(new JavascriptInterface(this),
                "android");
        postHttps();
    }

    //xposp提交
    private void postHttps() {
        // Posting to the view's queue runs the load on the UI thread after pending layout work;
        // onPostHandle calls this again with a new body.
        webView.post(new Runnable() {
            @Override
            @SuppressLint("JavascriptInterface")
            public void run() {
                try {
                    // Sends retParam, encoded as UTF-8, as the raw POST body to url.
                    webView.postUrl(url, retParam.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bridge object exposed to page JavaScript; its callback works through the outer activity.
     */
    class JavascriptInterface {
        private final Activity context;

        /**
         * Instantiate the interface and set the context
         */
        public JavascriptInterface(Activity c) {
            this.context = c;
        }

        @android.webkit.JavascriptInterface
        public void rnaRespCallBack(final String data) {//回调
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String rnaRespCallBacks;
                        rnaRespCallBacks = data.substring(1, data.length() - 1).replaceAll("\\\\", "");
                        JSONObject jsonobject = new JSONObject(rnaRespCallBacks);
                        // A missing authStatus reads as 0 and a missing resultMsg as an empty
                        // string, so such data takes the failure branch.
                        int authStatus = jsonobject.optInt("authStatus");
                        String resultMsg = jsonobject.optString("resultMsg");

                        if (1 == authStatus) {
                            Intent regIntent = new Intent(RegisterUnionPayWebActivity.this, RegisterOnLineFourthActivity.class);
                            // Extras are forwarded from the intent that opened this screen, with
                            // register_type defaulting to 0; this screen stays open underneath.
                            regIntent.putExtra("register_type", dataIntent.getIntExtra("register_type", 0));
                            regIntent.putExtra("register_tel", dataIntent.getStringExtra("register_tel"));
                            regIntent.putExtra("register_bind_type", dataIntent.getStringExtra("register_bind_type"));
                            regIntent.putExtra("partnerFlowNo", dataIntent.getStringExtra("partnerFlowNo"));
                            startActivity(regIntent);
                        } else {
                            // Any status other than 1 starts the 2710 query and shows the page's
                            // message.
                            sendQueryBankRecord();
                            Toast.makeText(RegisterUnionPayWebActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Callback data that is not valid JSON is reported by a toast.
                        Toast.makeText(RegisterUnionPayWebActivity.this, "实名认证结果解析失败，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * 未注册账户并绑定
     */
    private void sendQueryBankRecord() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        // The phone number becomes the application's user id before the query is sent.
        IpApplication.getInstance().setUserId(edit_unionpay_tel);

        Map<String, String> params = new HashMap<String, String>();
        params.put("bindType", "13");
        params.put("username", edit_unionpay_name);
        params.put("phone", edit_unionpay_tel);
        params.put("idnumber", edit_unionpay_idnum);
        // A fresh RequestSender is built for each call and reports back to this activity with code
        // 2710.
        new RequestSender(this, mHandler, this).sendEncryptedRequest(2710, params);
    }

    @Override
    public void onPostHandle(int requestCode, Object result, boolean success, int errorCode, String extroMsg) {
        super.onPostHandle(requestCode, result, success, errorCode, extroMsg);
        if (null != mPopupDialog && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            switch (requestCode) {
                //注册账号并绑定银行卡信息查询
                case 2710:
                    // Only errorCode 0 is processed; other codes on a successful reply do nothing
                    // beyond closing the popup.
                    if (errorCode == 0) {
                        JSONObject json = (JSONObject) result;
                        // The returned binding account, password and citizen card, plus the name
                        // and ID number from the intent, are stored before retCode is checked, so
                        // they are saved even when registration is refused.
                        RegisterPrefs.getInstance(this).setUserName(edit_unionpay_name);
                        RegisterPrefs.getInstance(this).setBindingAccount(json.optString("bindingAccount"));
                        RegisterPrefs.getInstance(this).setBindingPassword(json.optString("bindingPassword"));
                        RegisterPrefs.getInstance(this).setIdNumber(edit_unionpay_idnum);
                        RegisterPrefs.getInstance(this).setCitizenCard(json.optString("citizenCard"));
                        String retCode = json.optString("retCode");
                        if ("1".equals(retCode)) {
                            Toast.makeText(RegisterUnionPayWebActivity.this, "账号已经被注册", Toast.LENGTH_LONG).show();
                        } else if ("2".equals(retCode)) {
                            Toast.makeText(RegisterUnionPayWebActivity.this, "同一身份证一天只能最多注册3次", Toast.LENGTH_LONG).show();
                        } else {
                            //银联H5调用请求参数
                            retParam = json.optString("retParam");
                            // Re-posting with the new retParam restarts the H5 flow in the same
                            // WebView.
                            postHttps();
                        }
                    }
                    break;

                default:
                    break;
            }
        } else {
            // A failed 2710 closes this screen; its message, if any, is still shown by a toast.
            if (requestCode == 2710) {
                finish();
            }
            if (null != extroMsg && !"".equals(extroMsg)) {
                Toast.makeText(this, extroMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
