/*
 * Shows a flood-control dashboard: a weather web page above three panels of rain, water and flood
 * figures, plus tiles that open detail screens. On creation it registers a connectivity receiver,
 * builds the views and asks MyDataService for home data. Replies come back through netHandler into
 * responseOnSuccess or responseOnFailure, which fill the panels and close the loading dialog. Tile
 * taps map a key to a server URL and probe it on a worker thread in exists, and myHandler opens
 * the web view screen when the probe succeeds. Pull-to-refresh and a regained connection both
 * reload the page and refetch the home data.
 */
package com.dalravia.fangxun;

import com.dalravia.utils.THGlobal;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.fangxun.element.HomeInfo;
import com.dalravia.fangxun.element.HomeListInfo;
import com.dalravia.fangxun.fragment.FangxunBaiduMapActivity;
import com.dalravia.net.MyDataService;
import com.dalravia.utils.StatusBarUtils;
import com.dalravia.utils.SystemUtils;
import com.dalravia.utils.TispToastFactory;
import com.dalravia.view.THSwipeRefreshLayout;
import com.dalravia.weight.dialog.LoadOnDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class FangxunLoginActivity extends BaseFragmentActivty implements View.OnClickListener, THSwipeRefreshLayout.OnRefreshListener {
    /**
     * Modal loading dialog shown before each home-data request. The user cannot cancel it, so only
     * the response handlers and the connectivity receiver close it.
     */
    private LoadOnDialog loadDialog;
    private TextView tvRainNum, tvRainLager, tvRainBig, tvRainSmall, tvRainTime;
    private TextView tvwaterNum, tvWaterWarning, tvWaterOl, tvWaterTime;
    private TextView tvFloodNum, tvFloodWarning, tvFloodWarningSmall, tvFloodOl, tvFloodTime;

    private LinearLayout llRain, llWater, llFlood, llTelegraph, llMaterial, llBlame, llRanks, llDanger, llTyphoon;

    private WebView webView;
    private LinearLayout.LayoutParams linearParams;

    private BroadcastReceiver mNetworkStateReceiver;//网络监听
    /**
     * Last known combined connection state, starting as connected; the receiver acts only when a
     * broadcast flips it.
     */
    public boolean m_currNetConnState = true;
    private THSwipeRefreshLayout mSwipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalravia_fangxun_login_activity);
        // The service is given netHandler, so its replies are dispatched on the main thread to the
        // response methods below.
        dataService = new MyDataService(this, netHandler);
        mNetworkStateReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver outlives the activity.
        registerReceiver(mNetworkStateReceiver, intentFilter);//配置网络状态的监听器
        initView();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);

    }


    private void initView() {
        loadDialog = new LoadOnDialog(this, R.layout.dalravia_fangxun_view_tips_loading);
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        mSwipeLayout = (THSwipeRefreshLayout) this.findViewById(R.id.refresh_root);
        RelativeLayout btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        TextView tv_title = (TextView) findViewById(R.id.text_title);
        tv_title.setText("防汛指挥");
        // The back button returns RESULT_OK to the screen that started this one and closes it.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                setResult(RESULT_OK);
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wb_weather);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度，px
        int height = dm.heightPixels; // 屏幕高度，px

        // This is the web view's own params object, so the one-fifth height takes effect on first
        // layout. onPageFinished later swaps in wrap-content params, and the offline and error
        // paths put this object back. For a 1920-pixel-high screen the height is 384.
        linearParams = (LinearLayout.LayoutParams) webView.getLayoutParams(); //获取当前控件的布局对象
        linearParams.height = height / 5;// 控件的高设为屏幕高度的五分之一

        // JavaScript is enabled before the page loads. Without a network the page is not loaded at
        // all, and a toast is shown instead.
        webView.getSettings().setJavaScriptEnabled(true);
        if (SystemUtils.checkNetWorkStatus(this)) {
            webView.loadUrl(THGlobal.SERVER + "/NJSWAPI/shuiwu/weather");
        } else {
            webView.setLayoutParams(linearParams);
            Toast.makeText(this, R.string.show_msg_no_network, Toast.LENGTH_SHORT).show();

        }


        // Link clicks inside the weather page are handled by HelloWebViewClient rather than by
        // this view itself.
        webView.setWebViewClient(new HelloWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        tvRainNum = (TextView) this.findViewById(R.id.tv_dalravia_rain_num);
        tvRainLager = (TextView) this.findViewById(R.id.tv_dalravia_rain_large);
        tvRainBig = (TextView) this.findViewById(R.id.tv_dalravia_rain_big);
        tvRainSmall = (TextView) this.findViewById(R.id.tv_dalravia_rain_small);
        tvRainTime = (TextView) this.findViewById(R.id.tv_home_rain_time);

        tvwaterNum = (TextView) this.findViewById(R.id.tv_dalravia_water_num);
        tvWaterWarning = (TextView) this.findViewById(R.id.tv_dalravia_water_warning);
        tvWaterOl = (TextView) this.findViewById(R.id.tv_dalravia_water_ol);
        tvWaterTime = (TextView) this.findViewById(R.id.tv_dalravia_water_time);

        tvFloodNum = (TextView) this.findViewById(R.id.tv_dalravia_flood_num);
        tvFloodWarning = (TextView) this.findViewById(R.id.tv_dalravia_flood_warning);
        tvFloodWarningSmall = (TextView) this.findViewById(R.id.tv_dalravia_flood_warning_small);
        tvFloodOl = (TextView) this.findViewById(R.id.tv_dalravia_flood_ol);
        tvFloodTime = (TextView) this.findViewById(R.id.tv_dalravia_flood_time);

        llRain = (LinearLayout) findViewById(R.id.ll_dalravia_home_rain);
        llWater = (LinearLayout) findViewById(R.id.ll_dalravia_home_water);
        llFlood = (LinearLayout) findViewById(R.id.ll_dalravia_home_flood);
        llTelegraph = (LinearLayout) findViewById(R.id.ll_dalravia_home_Telegraph);
        llTyphoon = (LinearLayout) findViewById(R.id.ll_dalravia_home_taifeng);
        llMaterial = (LinearLayout) findViewById(R.id.ll_dalravia_home_material);
        llBlame = (LinearLayout) findViewById(R.id.ll_dalravia_home_blame);
        llRanks = (LinearLayout) findViewById(R.id.ll_dalravia_home_ranks);
        llDanger = (LinearLayout) findViewById(R.id.ll_dalravia_home_danger);

        // The dialog is shown before the request, so it covers the screen until a response handler
        // dismisses it.
        loadDialog.show();
        ((MyDataService) dataService).getLoginHomeInfo();
        llRain.setOnClickListener(this);
        llWater.setOnClickListener(this);
        llFlood.setOnClickListener(this);
        llTelegraph.setOnClickListener(this);
        llMaterial.setOnClickListener(this);
        llBlame.setOnClickListener(this);
        llRanks.setOnClickListener(this);
        llDanger.setOnClickListener(this);
        llTyphoon.setOnClickListener(this);


        // Pull-to-refresh calls onRefresh, which reloads the page and refetches the home data.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    //是获取url所对应的网页返回的状态码值  跳转webview
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 101 comes from tile probes and forwards both the key and the URL to the web
            // view screen. what 100 comes from links in the weather page and forwards only the
            // URL. A failed probe shows a network-error toast instead of opening anything.
            if (msg.what == 101) {
                MsgData obj = (MsgData) msg.obj;
                if (obj.istrue) {
                    Intent intent = new Intent(FangxunLoginActivity.this, DalraviaWebViewActivity.class);
                    intent.putExtra("type", obj.type);
                    intent.putExtra("url", obj.url);
                    startActivityForResult(intent, 100);
                    // Build.VERSION.SDK is the API level as a string, so it is parsed before the
                    // comparison. The fade transition must be set right after starting the
                    // activity for it to apply.
                    if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } else {
                    TispToastFactory.getToast(FangxunLoginActivity.this, getString(R.string.show_msg_error_network)).show();
                }
            } else if (msg.what == 100) {
                MsgData obj = (MsgData) msg.obj;
                if (obj.istrue) {
                    Intent intent = new Intent(FangxunLoginActivity.this, DalraviaWebViewActivity.class);
                    intent.putExtra("url", obj.url);
                    startActivityForResult(intent, 100);
                    if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } else {
                    Toast.makeText(FangxunLoginActivity.this, R.string.show_msg_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Probes URLName off the main thread. A 200 or a redirect counts as reachable; another code or
     * any exception gives false. The result, url and type are posted to myHandler under
     * the given what.
     */
    public void exists(final String URLName, final int what, final String url, final String type) {

        // The probe runs on a new thread because a blocking HTTP request is not allowed on the
        // main thread. The result is handed back through myHandler, which runs on the main thread.
        new Thread() {
            public void run() {
                boolean ff = false;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(URLName)
                            .openConnection();
                    // With redirects followed, a 3xx code reaches the check below only when the
                    // connection does not follow it itself, for example between http and https.
                    // Such a code still counts as reachable.
                    con.setInstanceFollowRedirects(true);
                    con.setRequestMethod("GET");
                    int CODE = con.getResponseCode();  //网页的状态响应码
                    // Only 200 and 300 through 399 succeed, so 204 and 404 both yield false. A
                    // caught exception also leaves ff false.
                    if (CODE == 200 || (CODE >= 300 && CODE < 400)) {
                        ff = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection is dropped whatever the outcome, and the message is sent
                    // after this block, so myHandler hears back once per probe even when an
                    // exception was caught.
                    if (con != null) {
                        con.disconnect();
                    }
                }
                Message msg = new Message();
                MsgData obj = new MsgData();
                obj.type = type;
                obj.url = url;
                obj.istrue = ff;
                msg.obj = obj;
                msg.what = what;
                myHandler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * Maps a tile key to its page on the server; an unknown key falls back to the bare NJSWAPI
     * base. For example, "flood" gives SERVER + "/NJSWAPI/shuiwu/jysd", while "typhoon" points
     * under WaterMonitorAp instead.
     */
    private static String getFromKeyToUrl(String key) {
        String url = THGlobal.SERVER + "/NJSWAPI/";

        if (key.equals("rain")) {
            url = THGlobal.SERVER + "/NJSWAPI/shuiwu/rain";
        } else if (key.equals("water")) {
            url = THGlobal.SERVER + "/NJSWAPI/shuiwu/water";
        } else if (key.equals("flood")) {
            url = THGlobal.SERVER + "/NJSWAPI/shuiwu/jysd";
        } else if (key.equals("report")) {
            url = THGlobal.SERVER + "/NJSWAPI/shuiwu/report";
        } else if (key.equals("material")) {
            url = THGlobal.SERVER + "/NJSWAPI/shuiwu/wuzi";
        } else if (key.equals("duiwu")) {
            url = THGlobal.SERVER + "/NJSWAPI/shuiwu/duiwu";
        } else if (key.equals("typhoon")) {
            url = THGlobal.SERVER + "/WaterMonitorAp/waterrainWX/typhoon";
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int vId = v.getId();
        // The network check comes first, so while offline a tile tap only shows a toast.
        if (!SystemUtils.checkNetWorkStatus(this)) {
            TispToastFactory.getToast(this, getString(R.string.show_msg_no_network)).show();
            return;
        }
        if (vId == R.id.ll_dalravia_home_rain) {
            JumpOtherActivity("rain");
        } else if (vId == R.id.ll_dalravia_home_water) {
            JumpOtherActivity("water");
        } else if (vId == R.id.ll_dalravia_home_flood) {
            JumpOtherActivity("flood");
        } else if (vId == R.id.ll_dalravia_home_Telegraph) {
            JumpOtherActivity("report");
        } else if (vId == R.id.ll_dalravia_home_material) {
            JumpOtherActivity("material");
        } else if (vId == R.id.ll_dalravia_home_blame) {
            // The blame and danger tiles open the map screen directly, with no URL probe; the
            // other tiles go through JumpOtherActivity.
            JumpBaiduActivity("blame");
        } else if (vId == R.id.ll_dalravia_home_ranks) {
            JumpOtherActivity("duiwu");

        } else if (vId == R.id.ll_dalravia_home_danger) {
            JumpBaiduActivity("danger");
        } else if (vId == R.id.ll_dalravia_home_taifeng) {
            JumpOtherActivity("typhoon");
        }

    }

    /**
     * 跳转百度地图
     *
     * @param key
     */
    private void JumpBaiduActivity(String key) {
        // The key travels as the type extra. Request code 100 matches the web view launches, and
        // onActivityResult does nothing with either beyond calling super.
        Intent intent = new Intent(this, FangxunBaiduMapActivity.class);
        intent.putExtra("type", key);
        startActivityForResult(intent, 100);
        if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * webview条转
     */
    private void JumpOtherActivity(String key) {
        // The URL is probed first, and the screen opens from myHandler only if the server answers,
        // so a tap may take a moment to respond.
        String url = getFromKeyToUrl(key);
        exists(url, 101, url, key);
    }


    @Override
    protected void responseOnSuccess(Message msg) {
        super.responseOnSuccess(msg);
        // Any reply but the home data only dismisses the dialog.
        if (msg.what == MyDataService.KEY_KEY_HOME_INFO) {
            Object object = msg.obj;
            HomeListInfo entity = (HomeListInfo) object;
            // A null entity and a status other than 1 both count as failure. A toast is shown and
            // the dialog is closed here, because uphomeData is not called.
            if (entity != null) {
                if (entity.getStatus() == 1) {
                    uphomeData(entity);
                } else {
                    Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    loadDialog.dismiss();
                }
            } else {
                Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
                loadDialog.dismiss();
            }

        } else {
            loadDialog.dismiss();
        }
        // Refreshing is stopped on every success reply, whether the request came from onCreate,
        // from pull-to-refresh or from the connectivity receiver.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);//停止刷新动画
        }

    }

    /**
     * 更新数据
     *
     * @param entity
     */
    private void uphomeData(HomeListInfo entity) {
        // Expects data to hold at least three entries in a fixed order. Index 0 fills the rain
        // panel, index 1 the water panel and index 2 the flood panel, whatever the local variable
        // names say.
        HomeInfo rainInfo = entity.getData().get(0);
        HomeInfo floodInfor = entity.getData().get(1);
        HomeInfo waterInfo = entity.getData().get(2);

        // TextUtils.isEmpty is also true for null, so a missing value shows as blank rather than
        // as the text null.
        tvRainNum.setText(TextUtils.isEmpty(rainInfo.getKey1()) ? "" : rainInfo.getKey1());
        tvRainLager.setText(TextUtils.isEmpty(rainInfo.getKey2()) ? "" : rainInfo.getKey2());
        tvRainBig.setText(TextUtils.isEmpty(rainInfo.getKey3()) ? "" : rainInfo.getKey3());
        tvRainSmall.setText(TextUtils.isEmpty(rainInfo.getKey4()) ? "" : rainInfo.getKey4());
        tvRainTime.setText(TextUtils.isEmpty(rainInfo.getGettime()) ? "" : "" + rainInfo.getGettime());

        tvwaterNum.setText(TextUtils.isEmpty(floodInfor.getKey1()) ? "" : floodInfor.getKey1());
        tvWaterWarning.setText(TextUtils.isEmpty(floodInfor.getKey2()) ? "" : floodInfor.getKey2());
        tvWaterOl.setText(TextUtils.isEmpty(floodInfor.getKey3()) ? "" : floodInfor.getKey3());
        tvWaterTime.setText(TextUtils.isEmpty(floodInfor.getGettime()) ? "" : "" + floodInfor.getGettime());

        tvFloodNum.setText(TextUtils.isEmpty(waterInfo.getKey1()) ? "" : waterInfo.getKey1());
        tvFloodWarning.setText(TextUtils.isEmpty(waterInfo.getKey2()) ? "" : waterInfo.getKey2());
        tvFloodWarningSmall.setText(TextUtils.isEmpty(waterInfo.getKey3()) ? "" : waterInfo.getKey3());
        tvFloodOl.setText(TextUtils.isEmpty(waterInfo.getKey4()) ? "" : waterInfo.getKey4());
        tvFloodTime.setText(TextUtils.isEmpty(waterInfo.getGettime()) ? "" : waterInfo.getGettime());
        // On the success path for home data, this is the only place the loading dialog is closed.
        loadDialog.dismiss();
    }

    @Override
    protected void responseOnFailure(Message msg) {
        super.responseOnFailure(msg);
        // Any failure, whichever request it belongs to, closes the dialog, shows a toast and stops
        // the refresh animation.
        loadDialog.dismiss();
        Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);//停止刷新动画
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Results from the screens started with request code 100 are not used here.
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkStateReceiver);
    }


    /**
     * Carries one probe result from the worker thread in exists to myHandler: whether the URL
     * answered, the tile key, and the URL to open.
     */
    class MsgData {
        boolean istrue;
        String type;
        String url;
    }

    //监听网络状态
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Combines wifi and mobile: the device counts as connected if either one is connected.
            ConnectivityManager connectivityMgr = (ConnectivityManager) FangxunLoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            boolean currNetConnState = false;
            if (NetworkInfo.State.CONNECTED == wifiState) {
                currNetConnState = true;
            }
            // The mobile lookup is wrapped because getNetworkInfo can return null on devices
            // without a mobile network. An exception then leaves the wifi result standing.
            try {
                NetworkInfo.State mobileState = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (NetworkInfo.State.CONNECTED == mobileState) {
                    currNetConnState = true;
                }
            } catch (Exception e) {
            }
            // Only a change of state does anything, so repeated broadcasts with the same result
            // are ignored. Losing the connection closes the dialog. Regaining it shows the dialog,
            // reloads or loads the weather page and refetches the home data.
            if (currNetConnState != m_currNetConnState) {
                m_currNetConnState = currNetConnState;
                if (!currNetConnState) {
                    if (loadDialog != null)
                        loadDialog.dismiss();
                } else {
                    loadDialog.show();
                    // A blank or missing current URL means no page has loaded, so the weather page
                    // is loaded from scratch instead of reloaded.
                    if (!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().trim().equals("")) {
                        webView.reload();
                    } else {
                        webView.loadUrl(THGlobal.SERVER + "/NJSWAPI/shuiwu/weather");
                    }
                    ((MyDataService) dataService).getLoginHomeInfo();
                }
            }
        }
    }

    /**
     * Keeps links in the weather page from navigating inside it, and resizes the view when a page
     * finishes loading or fails.
     */
    class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links are handed to the system as a view intent, which opens the dialer. Other
            // links are probed with what 100 and opened in the web view screen if they are
            // reachable.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                if (SystemUtils.checkNetWorkStatus(FangxunLoginActivity.this)) {
                    exists(url, 100, url, "");
                } else {
                    Toast.makeText(FangxunLoginActivity.this, R.string.show_msg_no_network, Toast.LENGTH_SHORT).show();
                }

            }
            // Returning true for every URL means this web view never navigates away from the
            // weather page on a click.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On an error, the view goes back to the one-fifth-height params set up in initView.
            webView.setLayoutParams(linearParams);
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Tracker.onPageFinished(this, view, url);
            // A loaded page gets wrap-content height, so the view grows to the size of the page's
            // content.
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Tracker.onPageStarted(this, view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * This what 101 is separate from the 101 in myHandler. It reloads or loads the weather page
     * when a web view exists, and it always refetches the home data.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (webView != null) {
                    if (!TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().trim().equals("")) {
                        webView.reload();
                    } else {
                        webView.loadUrl(THGlobal.SERVER + "/NJSWAPI/shuiwu/weather");
                    }
                }
                ((MyDataService) dataService).getLoginHomeInfo();
            }
        }
    };

    @Override
    public void onRefresh() {
        // With a network, the work is posted to mHandler. Without one, the refresh animation is
        // stopped at once, since no response will arrive to stop it later.
        if (SystemUtils.checkNetWorkStatus(this)) {
            mHandler.sendEmptyMessage(101);
        } else {
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);//停止刷新动画
            }
            TispToastFactory.getToast(this, getString(R.string.show_msg_no_network)).show();
        }
    }
}
