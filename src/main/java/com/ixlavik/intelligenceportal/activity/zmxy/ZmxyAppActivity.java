/*
 * Runs an identity-authentication round trip inside a WebView. On a normal launch it reads the
 * stored name and ID number, asks the server through ZmxyHelper and RequestSender for an
 * authentication page URL, and loads that page. When the activity is reopened through the helper's
 * app-name scheme, onNewIntent pulls params and sign out of the callback URI and submits them.
 * onPostHandle handles both replies: it dismisses the progress dialog, then either loads the
 * returned URL or forwards the result JSON to the RegisterPrefs handler and finishes. The fields
 * params and sign must be filled by getZmxySchemeParams before sendZmxyResult reads them.
 */
package com.ixlavik.intelligenceportal.activity.zmxy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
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

import org.json.JSONObject;

public class ZmxyAppActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    private WebView webView;
    private WebSettings webSettings;
    private RelativeLayout btn_left;
    private TextView text_title;
    private RequestSender httpManger;

    /**
     * Filled from the callback URI by getZmxySchemeParams; while still empty, sendZmxyResult would
     * submit empty strings.
     */
    private String params = "";
    private String sign = "";
    
    /**
     * linearSomething holds the web content and linearNothing the error view; onReceivedError
     * swaps their visibility.
     */
    private LinearLayout linearSomething;
    private LinearLayout linearNothing;
    
    /**
     * Read from the "data" preferences in onCreate and sent with the URL request; a missing key
     * yields an empty string.
     */
    private String userName;
    private String idNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zmxyweb);
        // The sender is built with this activity's mHandler, and onPostHandle below handles the
        // replies.
        httpManger = new RequestSender(this, mHandler, ZmxyAppActivity.this);
        initRes();
        
        // Mode 0 is Context.MODE_PRIVATE; the file is opened through the context held by the
        // RegisterPrefs singleton.
        SharedPreferences sp = RegisterPrefs.getInstance(ZmxyAppActivity.this).context.getSharedPreferences("data", 0);
        userName = sp.getString("", "");
        idNumber = sp.getString("zmxy_idnumber", "");

        ZmxyHelper.getInstance();
        // Only a launch whose scheme differs from the app name requests a new page URL, so a
        // callback-scheme launch does not restart the flow here.
        if (!ZmxyHelper.getZmxyAppName().equals(getIntent().getScheme())) {
            sendZmxyUrlAPP();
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
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so getIntent() in dealScheme reads the new
        // callback data instead of the original launch intent.
        setIntent(intent);
        ZmxyHelper.getInstance();
        // Only callback-scheme intents are parsed and submitted; any other new intent is ignored.
        if (ZmxyHelper.getZmxyAppName().equals(getIntent().getScheme())) {
            dealScheme();
        }
    }

    private void dealScheme() {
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

    @SuppressWarnings("deprecation")
    private void loadUrl(String url) {
        // Settings are applied each time a URL arrives; JavaScript and script-opened windows are
        // enabled for the authentication page.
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
                        ZmxyHelper.getInstance();
                        // openExternalLink is consulted first; when it returns true this activity
                        // finishes, otherwise the WebView loads the URL itself, and returning true
                        // keeps the load out of the default handling.
                        if (ZmxyHelper.openExternalLink(ZmxyAppActivity.this,url)) {
                            ZmxyAppActivity.this.finish();
                            return true;
                        }
                        view.loadUrl(url);
                        return true;
                    }

                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        // Any load error hides the content and shows the empty view; nothing
                        // retries.
                        linearNothing.setVisibility(View.VISIBLE);
                        linearSomething.setVisibility(View.GONE);
                    }
                    @Override
                    public void onReceivedSslError(WebView view,
                            SslErrorHandler handler, SslError error) {
                        // On any SSL error the load is cancelled instead of proceeding.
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
     * 从双向认证回调的URL获取返回参数
     */
    private void getZmxySchemeParams(String params) {
        ZmxyHelper.getInstance();
        // The callback prefix is the app name followed by "://?"; parseSignParams returns params
        // at index 0 and sign at index 1.
        String payflag = ZmxyHelper.getZmxyAppName()+"://?";
        ZmxyHelper.getInstance();
        String[] arrStr = ZmxyHelper.parseSignParams(params, payflag);
        this.params = arrStr[0];
        this.sign = arrStr[1];
    }

    /**
     * 请求芝麻信用认证页面的URL
     */
    private void sendZmxyUrlAPP() {
        // The shared progress dialog is shown only if it exists and is not already visible;
        // onPostHandle dismisses it.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        ZmxyHelper.getInstance();
        ZmxyHelper.sendIdentityAuth(httpManger, userName, idNumber, ZmxyHelper.getZmxyAppName()+"");
    }

    /**
     * 提交双向认证回调中的签名和参数
     */
    private void sendZmxyResult() {
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        // A fresh RequestSender replaces the one created in onCreate before the signed result is
        // sent.
        httpManger = new RequestSender(this, mHandler, ZmxyAppActivity.this);
        ZmxyHelper.getInstance();
        ZmxyHelper.sendSignedAuth(httpManger, "", "", sign, params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostHandle(int requestCode, Object data, boolean isSuccess,
                             int resultCode, String responseMsg) {
        super.onPostHandle(requestCode, data, isSuccess, resultCode, responseMsg);
        // The dialog is dismissed before the success check, so it closes on failure too.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isSuccess) {
            switch (requestCode) {
                case 2995:
                    // optString returns "" when url is missing, and that value is passed to
                    // loadUrl unchanged.
                    JSONObject signs = (JSONObject)data;
                    String url = signs.optString("url");
                    loadUrl(url);
                    break;
                case 2997:
                    JSONObject json = (JSONObject) data;
                    String result = json.optString("result");
                    Message msg1 = new Message();
                    msg1.what = 0;
                    // The whole reply object goes to the RegisterPrefs handler with what set to 0,
                    // and this activity then finishes.
                    msg1.obj = json;
                    RegisterPrefs.getInstance(ZmxyAppActivity.this).handler.sendMessage(msg1);
                    ZmxyAppActivity.this.finish();
                    break;
                default:
                    break;
            }
        } else {
            // On failure a toast appears only when the server message is non-empty; otherwise the
            // failure is silent.
            if (null != responseMsg && !"".equals(responseMsg)) {
                Toast.makeText(ZmxyAppActivity.this,responseMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
