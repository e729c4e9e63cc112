/*
 * Shows the reservation notice page in a WebView. At creation it loads the URL stored under
 * "reservation_notice_url" in the application-wide config map. A config list response (message
 * 308) rebuilt into a key map can also supply that URL and load it.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约须知页面
 */
public class ReservationNoticeActivity extends BaseActivity {

    private TextView textTitle;

    private RequestSender http;
    private RelativeLayout layoutBack;//返回
    private RelativeLayout btnBack;
    private RelativeLayout btnRefresh;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.voice_web);
        initView();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }


    private void initView() {
        http = new RequestSender(this, mHandler);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText("预约挂号");

        layoutBack = (RelativeLayout) findViewById(R.id.btn_left);
        webView = (WebView) findViewById(R.id.voice_webview);
        btnRefresh = (RelativeLayout) findViewById(R.id.btn_refresh);
        btnBack = (RelativeLayout) findViewById(R.id.btn_left);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
        // The refresh button is hidden on this page.
        btnRefresh.setVisibility(View.GONE);
        // JavaScript and file access are enabled for the notice page. The plain WebViewClient
        // keeps link navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());//在当前WebView内打开链接
        IpApplication.getInstance();
        // The URL is loaded only when the shared config map holds the key. Otherwise the page
        // stays blank unless a 308 response supplies one.
        if (IpApplication.configMap.containsKey("reservation_notice_url")) {
            IpApplication.getInstance();
            loadUrl(IpApplication.configMap.get("reservation_notice_url").getValue());
        }
    }

    @Override
    public void onPostHandle(int msgId, Object obj, boolean isOk, int code) {
        super.onPostHandle(msgId, obj, isOk, code);
        if (isOk) {
            switch (msgId) {
                case 308:
                    ConfigList configList = (ConfigList) obj;
                    // Rebuilds a key-to-Config map from the response. On duplicate keys the later
                    // entry wins, and a null or empty list loads nothing.
                    Map<String, Config> configMapTemp = new HashMap<>();
                    if (configList.getAllConfig() != null && configList.getAllConfig().size() > 0) {
                        for (int i = 0, size = configList.getAllConfig().size(); i < size; i++) {
                            Config config = configList.getAllConfig().get(i);
                            configMapTemp.put(config.getKey(), config);
                        }
                        if (configMapTemp.containsKey("reservation_notice_url")) {
                            loadUrl(configMapTemp.get("reservation_notice_url").getValue());
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

}
