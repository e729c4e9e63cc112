package com.mivaro.sastatistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivaro.sastatistics.jsbridge.JsBridgeChromeClient;
import com.mivaro.sastatistics.jsbridge.JsDecoder;
import com.mivaro.sastatistics.network.TaskExecutor2;
import com.mivaro.sastatistics.tools.DeviceInfo;
import com.mivaro.sastatistics.tools.Logger;
import com.mivaro.sastatistics.tools.PreferenceHelper;
import com.mivaro.sastatistics.tools.StatisticsConfig;
import com.mivaro.sastatistics.tools.StatisticsService2;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry of the SA analytics SDK: configured through {@link Build}, then hands pages, events, user
 * fields and H5 bridge calls to {@link StatisticsService2}. Calls before start are dropped.
 */
public final class StatisticsProcessor {
    static StatisticsService2 service;
    private static Context appContext;
    private static final Map<Object, String> pageNames = new WeakHashMap<Object, String>();

    private StatisticsProcessor() {
    }

    public static Build init() {
        return new Build();
    }

    /** Settings collected before start. */
    public static final class Build {
        private boolean location;
        private int urlMode = 1;
        private boolean debug;
        private String channel = "";
        private String appKey = "";
        private boolean h5pv;

        public Build enableLocation(boolean on) {
            location = on;
            return this;
        }

        public Build setUrlsitOrprd(int mode) {
            urlMode = mode;
            return this;
        }

        public Build enableDebug(boolean on) {
            debug = on;
            return this;
        }

        public Build setChannel(String name) {
            channel = name;
            return this;
        }

        public Build setAppKey(String key) {
            appKey = key;
            return this;
        }

        public Build enableH5PV(boolean on) {
            h5pv = on;
            return this;
        }

        public void start(Application application) {
            Logger.setEnabled(debug);
            appContext = application.getApplicationContext();
            StatisticsConfig config = StatisticsConfig.getInstance(application);
            config.setUrlMode(urlMode);
            config.setAppKey(appKey);
            config.setChannel(channel);
            JsBridgeChromeClient.enabled = h5pv;
            Logger.info("StatisticsProcessor", "start, location " + location);
            service = StatisticsService2.getInstance(application);
        }
    }

    public static void stop(Context context) {
        if (service != null) {
            service.onPause();
        }
    }

    public static void setUrlsitOrprd(int mode) {
        if (appContext != null) {
            StatisticsConfig.getInstance(appContext).setUrlMode(mode);
        }
    }

    public static void reNamePageName(Object page, String name) {
        synchronized (pageNames) {
            pageNames.put(page, name);
        }
    }

    private static String pageName(Object page, String given) {
        synchronized (pageNames) {
            String name = pageNames.get(page);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return TextUtils.isEmpty(given) ? page.getClass().getName() : given;
    }

    public static void onResume(Object page) {
        onResume(page, null);
    }

    public static void onResume(Object page, String name) {
        if (service == null) {
            return;
        }
        service.onResume();
        String pn = pageName(page, name);
        Map<String, String> info = new HashMap<String, String>();
        info.put("curl", "native://" + pn);
        info.put("pn", pn);
        service.onPageInfo(info);
    }

    public static void onPause(Object page, String cid, String cpos, String off, String present) {
        if (service == null) {
            return;
        }
        if (!TextUtils.isEmpty(cid)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("cid", cid);
            map.put("cpos", cpos);
            map.put("off", off);
            map.put("present", present);
            map.put("pn", pageName(page, null));
            service.onCustomEvent("pageleave", map, "native");
        }
        service.onPause();
    }

    public static void setClickEvent(Map<String, String> map) {
        setCustomEvent("click", map);
    }

    public static void setExporeEvent(Map<String, String> map) {
        setCustomEvent("exposure", map);
    }

    public static void setCustomEvent(String type, Map<String, String> map) {
        if (service != null && map != null) {
            service.onCustomEvent(type, new HashMap<String, String>(map), "native");
        }
    }

    public static void setCustomEvent(String type, String name, String properties) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("data", properties);
        setCustomEvent(type, map);
    }

    public static void setLogout() {
        currentUserId = "";
        setLoginName("");
        if (service != null) {
            service.setUserId("");
        }
    }

    public static void setLoginName(String loginName) {
        DeviceInfo.setLoginName(loginName);
        if (service != null) {
            service.setUserId(currentUserId);
        }
    }

    private static String currentUserId = "";

    public static void setMembershipNumber(String membershipNumber) {
        currentUserId = membershipNumber == null ? "" : membershipNumber;
        if (service != null) {
            service.setUserId(currentUserId);
        }
    }

    public static void setAdvertSource(String tid, String pid, String sid, String pv, String adg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tid);
        map.put("pid", pid);
        map.put("sid", sid);
        map.put("pv", pv);
        map.put("adg", adg);
        setCustomEvent("advert", map);
    }

    public static void setOrder(String order, String status) {
        if (service != null) {
            service.onOrderEvent(order, status, "native");
        }
    }

    public static void setRegistr(String memberId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("member_id", memberId);
        setCustomEvent("register", map);
    }

    public static void setSearch(String keyWord, String resultNum, String searchType, String pageNum,
            String storeName, String storeCode, String switchOperate, String abTest) {
        if (service != null) {
            service.onSearchEvent(keyWord, resultNum, searchType, pageNum, storeName, storeCode,
                    switchOperate, abTest, "native");
        }
    }

    public static void setPreviousVersionName(String previousVersion) {
        if (appContext != null) {
            PreferenceHelper.getInstance(appContext).put("early_version",
                    previousVersion == null ? "" : previousVersion);
        }
    }

    /**
     * Puts the H5 bridge on a WebView: the page's analytics prompts reach the decoder. A page with
     * its own chrome client forwards its prompts through {@link #onSDkJSPromt}.
     */
    public static void registerBridge(Context context, WebView webView, WebChromeClient webChromeClient) {
        if (webView == null) {
            return;
        }
        webView.setWebChromeClient(webChromeClient != null ? webChromeClient : new JsBridgeChromeClient());
    }

    public static void onSDkJSPromt(String url, String message) {
        if (service == null || TextUtils.isEmpty(message)) {
            return;
        }
        final String call = message;
        TaskExecutor2.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JsDecoder.handleCall(call);
            }
        });
    }

    /** 1: send each event within a second of its record; other values: the sampled periods. */
    public static void setTimelySendMode(int mode) {
        if (service != null) {
            StatisticsConfig.applySendMode(service, mode == 1);
        }
    }
}
