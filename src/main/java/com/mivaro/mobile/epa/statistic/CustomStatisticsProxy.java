/*
 * Static facade that sends each analytics call to up to three optional back ends: the SA
 * StatisticsProcessor, CloudytraceStatisticsProcessor with its SNInstrumentation and
 * CloudytraceLog helpers, and TrackProxy. The static initializer probes the classpath once for
 * each back end and records the result in the has* flags, and most methods check the matching flag
 * before touching that library. start must run first: it configures and starts each present back
 * end and sets isStart. Until then, calls to StatisticsProcessor and
 * CloudytraceStatisticsProcessor are skipped, while TrackProxy calls run whenever TrackProxy is
 * present. Environment tags pass through StatisticsUrlMode before they reach each back end.
 */
package com.mivaro.mobile.epa.statistic;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivaro.mobile.epa.device.TrackProxy;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.statistic.log.EpaStatisticLog;
import com.mivaro.sastatistics.StatisticsProcessor;
import com.mivaro.statistics.CloudytraceLog;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.tools.JSWebChromeClient;
import com.mivaro.statistics.tools.JSWebViewClient;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * All state lives in static fields, so the availability flags and isStart apply to the whole
 * process and are shared by every caller.
 */
public final class CustomStatisticsProxy {

    /**
     * Environment tags passed as urlTag to start and setUrlsitOrprd. SA and TrackProxy receive 0
     * through 3 unchanged, and any other value is replaced with URL_PRD.
     */
    public static final int URL_SIT = 0;
    public static final int URL_PRD = 1;
    public static final int URL_PREXG = 2;
    public static final int URL_PRE = 3;

    /**
     * Level selectors for cloudytraceLog: each value picks the CloudytraceLog method with the
     * matching letter, and WIF picks wtf.
     */
    public static final int CLOUDYTRACE_LOG_TYPE_D = 0;
    public static final int CLOUDYTRACE_LOG_TYPE_E = 1;
    public static final int CLOUDYTRACE_LOG_TYPE_I = 2;
    public static final int CLOUDYTRACE_LOG_TYPE_V = 3;
    public static final int CLOUDYTRACE_LOG_TYPE_W = 4;
    public static final int CLOUDYTRACE_LOG_TYPE_WIF = 5;

    /**
     * Fixed cid used by setCustomDataEPA.
     */
    private static final String EPA = "ExampleCorp";

    /**
     * Gate for SA and Cloudytrace calls; only setIsStart changes it, and start is the caller shown
     * here.
     */
    private static boolean isStart = false;
    /**
     * Set once by the static initializer from a class lookup and not changed afterwards, so a
     * library absent from the classpath disables its branch for the life of the process.
     */
    private static boolean hasCloudytrace = false;
    private static boolean hasSA = false;
    private static boolean hasDeviceInfoSdk = false;

    //状态上报的状态-启动
    private static final String STATUS_START = "1";
    /**
     * Values written to estatus by the record*Status methods: 1 start, 2 success, 3 fail, 0 plain
     * log entry.
     */
    private static final String STATUS_SUCCESS = "2";
    private static final String STATUS_FAIL = "3";
    private static final String STATUS_LOG = "0";

    static {
        // Class.forName either returns the class or throws ClassNotFoundException, so a missing
        // library lands in the catch and leaves the flag false; a successful lookup also loads and
        // initialises the class.
        try {
            if (Class.forName("com.mivaro.statistics.CloudytraceStatisticsProcessor") != null) {
                hasCloudytrace = true;
            } else {
                hasCloudytrace = false;
            }
            EpaStatisticLog.log("CustomStatisticsProxy", "hasCloudytrace " + hasCloudytrace);
        } catch (ClassNotFoundException e) {
            hasCloudytrace = false;
            EpaStatisticLog.logError(e);
        }
        try {
            if (Class.forName("com.mivaro.sastatistics.StatisticsProcessor") != null) {
                hasSA = true;
            } else {
                hasSA = false;
            }
            EpaStatisticLog.log("CustomStatisticsProxy", "hasSA " + hasSA);
        } catch (ClassNotFoundException e) {
            hasSA = false;
            EpaStatisticLog.logError(e);
        }
        // Same probe for TrackProxy; its result gates every TrackProxy call, including calls made
        // before start.
        try {
            if (Class.forName("com.mivaro.mobile.epa.device.TrackProxy") != null) {
                hasDeviceInfoSdk = true;
            } else {
                hasDeviceInfoSdk = false;
            }
            EpaStatisticLog.log("StatisticsProcessorUtil", "hasDeviceInfoSdk " + hasDeviceInfoSdk);
        } catch (ClassNotFoundException e) {
            hasDeviceInfoSdk = false;
            EpaStatisticLog.logError(e);
        }

    }

    /**
     * Setting false makes later SA and Cloudytrace calls no-ops without calling any stop method on
     * those libraries.
     */
    public static void setIsStart(boolean isStart) {
        CustomStatisticsProxy.isStart = isStart;
    }

    /**
     * Shortest entry point: enables location, selects URL_PRD, turns on crash capture and
     * enableH5PV, and passes no user id.
     */
    public static void start(Application application, String appSecret, String appDebugSecret, String channelFlag, boolean isDefaultSaveUUID, String devAppKey) {

        start(application, appSecret, appDebugSecret, channelFlag, isDefaultSaveUUID, true, URL_PRD, true, true, devAppKey);
    }

    /**
     * Same as the full overload with a null userId, so no Cloudytrace user id is set during start.
     */
    public static void start(Application application, String appSecret, String appDebugSecret, String channelFlag, boolean isDefaultSaveUUID, boolean isGetLocation, int urlTag, boolean crash, boolean isEdgeRiskInfo, String devAppKey) {

        start(application, appSecret, appDebugSecret, null, channelFlag, isDefaultSaveUUID, isGetLocation, urlTag, crash, isEdgeRiskInfo, devAppKey);
    }

    /**
     * Starts each present back end in the order SA, Cloudytrace, TrackProxy. isDefaultSaveUUID
     * doubles as the debug switch: it enables EpaStatisticLog and SA and Cloudytrace debug, and it
     * is TrackProxy.start's third argument. Each back end gets its own key: appDebugSecret goes to
     * SA, appSecret to Cloudytrace and devAppKey to TrackProxy.
     */
    public static void start(Application application, String appSecret, String appDebugSecret, String userId, String channelFlag, boolean isDefaultSaveUUID, boolean isGetLocation, int urlTag, boolean crash, boolean isEdgeRiskInfo, String devAppKey) {
        EpaStatisticLog.setEnabled(isDefaultSaveUUID);
        // Each phase reads elapsedRealtime, a monotonic clock, so the logged durations are not
        // affected by changes to the wall clock.
        long time = SystemClock.elapsedRealtime();
        EpaStatisticLog.log("CustomStatisticsProxy", "start 0 == " + time);
        if (hasSA) {
            StatisticsProcessor.Build builder = StatisticsProcessor.init();
            builder.enableLocation(isGetLocation);
            // Tags 0 to 3 pass through unchanged; for example, urlTag 9 becomes URL_PRD (1).
            builder.setUrlsitOrprd(StatisticsUrlMode.sanitizeStatisticsUrlMode(urlTag));
            builder.enableDebug(isDefaultSaveUUID);
            builder.setChannel(channelFlag);
            builder.setAppKey(appDebugSecret);
            builder.enableH5PV(isEdgeRiskInfo);
            builder.start(application);
        }
        EpaStatisticLog.log("CustomStatisticsProxy", "SA init time: " + (SystemClock.elapsedRealtime() - time) + "ms");
        long time3 = SystemClock.elapsedRealtime();
        EpaStatisticLog.log("CustomStatisticsProxy", "start 1 == " + time3);
        if (hasCloudytrace) {
            CloudytraceStatisticsProcessor.Build builde_cloudytrace = CloudytraceStatisticsProcessor.setAppKey(appSecret);
            builde_cloudytrace.enableLocation(isGetLocation);
            builde_cloudytrace.enableDebug(isDefaultSaveUUID);
            builde_cloudytrace.setChannel(channelFlag);
            // cloudytraceUrlMode ignores its argument, so Cloudytrace always starts on URL_PRD.
            // For example, urlTag 0 (URL_SIT) gives SA and TrackProxy 0 but gives Cloudytrace 1.
            builde_cloudytrace.setUrlsitOrprd(StatisticsUrlMode.cloudytraceUrlMode(urlTag));
            builde_cloudytrace.enableCrash(crash);
            builde_cloudytrace.enableNativeCrash(crash);
            builde_cloudytrace.start(application);
            // A null or empty userId is skipped, which covers the null passed by the shorter
            // overloads.
            if (!TextUtils.isEmpty(userId)) {
                CloudytraceStatisticsProcessor.setUserId(userId);
            }
        }
        EpaStatisticLog.log("CustomStatisticsProxy", "Cloudytrace init time: " + (SystemClock.elapsedRealtime() - time3) + "ms");

        long time4 = SystemClock.elapsedRealtime();
        EpaStatisticLog.log("CustomStatisticsProxy", "start 2 == " + time4);
        // isStart becomes true before TrackProxy starts and whatever back ends were found, so it
        // records that start ran, not that any library started.
        setIsStart(true);
        if (hasDeviceInfoSdk) {
            // setUrlsitOrprd returns the config so setChannelName chains on it, and both are
            // applied before TrackProxy.start is called.
            TrackProxy.config().setUrlsitOrprd(StatisticsUrlMode.sanitizeDeviceUrlMode(urlTag)).setChannelName(channelFlag);
            TrackProxy.start(application, devAppKey, isDefaultSaveUUID);
        }
        EpaStatisticLog.log("CustomStatisticsProxy", "DeviceInfoSdk init time: " + (SystemClock.elapsedRealtime() - time4) + "ms");

        long time5 = SystemClock.elapsedRealtime();
        EpaStatisticLog.log("CustomStatisticsProxy", "start 3 == " + time5);
    }

    public static void stop(Context context) {
        if (hasDeviceInfoSdk) {
            // The exit time is the current epoch milliseconds as a decimal string. Cloudytrace
            // gets no stop call here.
            TrackProxy.setExitTime(context, System.currentTimeMillis() + "");
        }
        if (hasSA && isStart) {
            StatisticsProcessor.stop(context);
        }
    }

    /**
     * TrackProxy and Cloudytrace receive the same five values unchanged; SA is not involved.
     */
    public static void setPerfData(String info, String adid, String version, String iosttid, String appstartid) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setPerfData(info, adid, version, iosttid, appstartid);
        }
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setPerfData(info, adid, version, iosttid, appstartid);
        }
    }

    /**
     * Changes the environment after start. TrackProxy is updated whenever present, but the
     * Cloudytrace update sits inside the SA check, so it runs only when SA is also present and
     * start has run. Even then, Cloudytrace stays on URL_PRD.
     */
    public static void setUrlsitOrprd(int urlTag) {
        if (hasDeviceInfoSdk) {
            TrackProxy.config().setUrlsitOrprd(StatisticsUrlMode.sanitizeDeviceUrlMode(urlTag));
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setUrlsitOrprd(StatisticsUrlMode.sanitizeStatisticsUrlMode(urlTag));
            if (hasCloudytrace) {
                CloudytraceStatisticsProcessor.setUrlsitOrprd(StatisticsUrlMode.cloudytraceUrlMode(urlTag));
            }
        }
    }

    /**
     * Takes effect only after start, and an id passed earlier is dropped. The userId argument of
     * start is different: it is applied right after Cloudytrace starts.
     */
    public static void setCloudytraceUserId(String userId) {
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setUserId(userId);
        }
    }

    /**
     * Does nothing; the argument is ignored.
     */
    @Deprecated
    public static void setMSAUserId(String userId) {
    }

    /**
     * The three reNamePageName overloads differ only in the page owner type (framework Fragment,
     * Context, support Fragment) and pass it unchanged to TrackProxy and SA.
     */
    public static void reNamePageName(Fragment fragment, String name) {
        if (hasDeviceInfoSdk) {
            TrackProxy.reNamePageName(fragment, name);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.reNamePageName(fragment, name);
        }
    }

    public static void reNamePageName(Context context, String name) {
        if (hasDeviceInfoSdk) {
            TrackProxy.reNamePageName(context, name);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.reNamePageName(context, name);
        }
    }

    public static void reNamePageName(android.support.v4.app.Fragment fragment, String name) {
        if (hasDeviceInfoSdk) {
            TrackProxy.reNamePageName(fragment, name);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.reNamePageName(fragment, name);
        }
    }

    /**
     * TrackProxy always gets pageName as given. SA gets the one-argument onResume when pageName is
     * null or empty, and the named form otherwise.
     */
    public static void onResume(Fragment fragment, String pageName) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onResume(fragment, pageName);
        }
        if (hasSA && isStart) {
            if (TextUtils.isEmpty(pageName)) {
                StatisticsProcessor.onResume(fragment);
            } else {
                StatisticsProcessor.onResume(fragment, pageName);
            }
        }
    }

    /**
     * Without click details, SA is given four empty strings for cid, cpos, off and present, while
     * TrackProxy gets its single-argument onPause.
     */
    public static void onPause(Fragment fragment) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onPause(fragment);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.onPause(fragment, "", "", "", "");
        }
    }

    public static void onPause(Fragment fragment, String cid, String cpos, String off, String present) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onPause(fragment, cid, cpos, off, present);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.onPause(fragment, cid, cpos, off, present);
        }
    }

    public static void onResume(android.support.v4.app.Fragment fragment, String pageName) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onResume(fragment, pageName);
        }
        if (hasSA && isStart) {
            if (TextUtils.isEmpty(pageName)) {
                StatisticsProcessor.onResume(fragment);
            } else {
                StatisticsProcessor.onResume(fragment, pageName);
            }
        }
    }

    public static void onPause(android.support.v4.app.Fragment fragment) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onPause(fragment);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.onPause(fragment, "", "", "", "");
        }
    }

    public static void onPause(android.support.v4.app.Fragment fragment, String cid, String cpos, String off, String present) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onPause(fragment, cid, cpos, off, present);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.onPause(fragment, cid, cpos, off, present);
        }
    }

    /**
     * TrackProxy still runs before the early return on !isStart. Unlike the Fragment overloads,
     * this one also forwards the resume to Cloudytrace.
     */
    public static void onResume(Context context, String pageName) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onResume(context, pageName);
        }
        if (!isStart)
            return;
        if (hasSA) {
            if (TextUtils.isEmpty(pageName)) {
                StatisticsProcessor.onResume(context);
            } else {
                StatisticsProcessor.onResume(context, pageName);
            }
        }
        if (hasCloudytrace) {
            CloudytraceStatisticsProcessor.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onPause(context);
        }
        // Same order as onResume(Context): TrackProxy first, then return if start has not run.
        if (!isStart)
            return;
        if (hasSA) {
            StatisticsProcessor.onPause(context, "", "", "", "");
        }
        if (hasCloudytrace) {
            CloudytraceStatisticsProcessor.onPause(context);
        }
    }

    public static void onPause(Context context, String cid, String cpos, String off, String present) {
        if (hasDeviceInfoSdk) {
            TrackProxy.onPause(context, cid, cpos, off, present);
        }
        if (!isStart)
            return;
        if (hasSA) {
            StatisticsProcessor.onPause(context, cid, cpos, off, present);
        }
        // Cloudytrace receives only the Context; the click fields go to TrackProxy and SA only.
        if (hasCloudytrace) {
            CloudytraceStatisticsProcessor.onPause(context);
        }
    }

    /**
     * 当前页面埋点
     */
    public static void setClickEvent(Map<String, String> map) {
        // For TrackProxy the map is serialised with JSONObject under event type click, while SA
        // receives the map object itself. For example, a map holding a to 1 becomes the string
        // {"a":"1"}.
        if (hasDeviceInfoSdk) {
            JSONObject json = new JSONObject(map);
            TrackProxy.setCustomEvent("click", json.toString());
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setClickEvent(map);
        }
    }

    public static void setExporeEvent(String gtitle, String goodsid, String gpos) {
        // Packs the three arguments under fixed keys, gtitle as fname, goodsid as pagename and
        // gpos as abtest, then reports the map as an expore event the same way the map overload
        // does.
        Map<String, String> map = new HashMap<String, String>();
        map.put("fname", gtitle);
        map.put("pagename", goodsid);
        map.put("abtest", gpos);
        if (hasDeviceInfoSdk) {
            JSONObject json = new JSONObject(map);
            TrackProxy.setCustomEvent("expore", json.toString());
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setExporeEvent(map);
        }
    }

    public static void setExporeEvent(Map<String, String> map) {
        if (hasDeviceInfoSdk) {
            JSONObject json = new JSONObject(map);
            TrackProxy.setCustomEvent("expore", json.toString());
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setExporeEvent(map);
        }
    }

    /**
     * Shortcut for the three-argument setCustomEvent with type click, so gtitle becomes the name
     * and goodsid the propertiesMap string.
     */
    public static void setCustomEventOnClick(String gtitle, String goodsid) {
        setCustomEvent("click", gtitle, goodsid);
    }

    public static void setCustomEvent(String type, Map<String, String> propertiesMap) {
        if (hasDeviceInfoSdk) {
            // TrackProxy gets Map.toString(), for example {a=1}, not the JSON form used by
            // setClickEvent. A null map throws NullPointerException here when TrackProxy is
            // present.
            TrackProxy.setCustomEvent(type, propertiesMap.toString());
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setCustomEvent(type, propertiesMap);
        }
    }

    public static void setCustomEvent(String type, String name, String propertiesMap) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setCustomEvent(type, name, propertiesMap);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setCustomEvent(type, name, propertiesMap);
        }
    }

    /**
     * TrackProxy receives cid, cpath and data through setCustomEvent. In the overloads below, only
     * Cloudytrace gets the extra isEnd and isRepeat flags.
     */
    public static void setCustomData(String cid, String cpath, Object data) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setCustomEvent(cid, cpath, data);
        }
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setCustomData(cid, cpath, data);
        }
    }

    public static void setCustomData(String cid, String cpath, Object data, boolean isEnd) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setCustomEvent(cid, cpath, data);
        }
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setCustomData(cid, cpath, data, isEnd);
        }
    }

    public static void setCustomData(String cid, String cpath, Object data, boolean isEnd, boolean isRepeat) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setCustomEvent(cid, cpath, data);
        }
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setCustomData(cid, cpath, data, isEnd, isRepeat);
        }
    }

    /**
     * Clears login state in TrackProxy and SA; the Cloudytrace user id is not touched here.
     */
    public static void setLogout() {
        if (hasDeviceInfoSdk) {
            TrackProxy.setLogout();
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setLogout();
        }
    }

    @Deprecated
    public static void setUserId(String userId) {
        // Reaches TrackProxy only, as a login name, whereas setLoginName also informs SA.
        if (hasDeviceInfoSdk) {
            TrackProxy.setLoginName(userId);
        }
    }

    public static void setLoginName(String loginName) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setLoginName(loginName);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setLoginName(loginName);
        }
    }

    public static void setMembershipNumber(String membershipNumber) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setMembershipNumber(membershipNumber);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setMembershipNumber(membershipNumber);
        }
    }

    public static void setAdvertSource(String tid, String pid, String sid, String pv, String adg) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setAdvertSource(tid, pid, sid, pv, adg);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setAdvertSource(tid, pid, sid, pv, adg);
        }
    }

    public static void setOrder(String order, String status) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setOrder(order, status);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setOrder(order, status);
        }
    }

    /**
     * TrackProxy's method is setRegister and SA's is setRegistr; both take the member id
     * unchanged.
     */
    public static void setRegistr(String member_id) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setRegister(member_id);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setRegistr(member_id);
        }
    }

    public static void setSearch(String searchterm, String searchnum, String searchtype, String searchPageNum,
                                 String store_name, String store_code, String switch_operate) {
        if (hasDeviceInfoSdk) {
            // Both back ends get an eighth argument fixed to the empty string after
            // switch_operate.
            TrackProxy.setSearch(searchterm, searchnum, searchtype, searchPageNum, store_name, store_code, switch_operate, "");
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setSearch(searchterm, searchnum, searchtype, searchPageNum, store_name, store_code, switch_operate, "");
        }

    }

    @Deprecated
    public static void setBSCustomData(String osmVersion) {
    }

    public static void setPreviousVersionName(String previousVersion) {
        if (hasDeviceInfoSdk) {
            TrackProxy.setPreviousVersionName(previousVersion);
        }
        if (hasSA && isStart) {
            StatisticsProcessor.setPreviousVersionName(previousVersion);
        }
    }

    public static URLConnection openConn_SNIn(URL url) throws IOException {
        // A null url returns null rather than throwing. Without Cloudytrace the plain
        // URL.openConnection result is returned; otherwise SNInstrumentation's connection is
        // returned.
        if (url == null) {
            return null;
        }
        if (!hasCloudytrace) {
            return url.openConnection();
        }
        return SNInstrumentation.openConnection(url);
    }

    public static URLConnection openConn_SNIn(URL url, Proxy proxy) throws IOException {
        // Both arguments are required; a null proxy also yields null, with no fallback to a direct
        // connection.
        if ((url == null) || (proxy == null)) {
            return null;
        }
        if (!hasCloudytrace) {
            return url.openConnection(proxy);
        }
        return SNInstrumentation.openConnection(url, proxy);
    }

    /**
     * The execute_SNIn overloads call SNInstrumentation directly, with no hasCloudytrace or
     * isStart check, and return its response or response-handler result.
     */
    public static HttpResponse execute_SNIn(HttpClient httpClient, HttpUriRequest request) throws IOException {
        return SNInstrumentation.execute(httpClient, request);
    }

    public static HttpResponse execute_SNIn(HttpClient httpClient, HttpHost target, HttpRequest request) throws IOException {
        return SNInstrumentation.execute(httpClient, target, request);
    }

    public static HttpResponse execute_SNIn(HttpClient httpClient, HttpUriRequest request, HttpContext context) throws IOException {
        return SNInstrumentation.execute(httpClient, request, context);
    }

    public static HttpResponse execute_SNIn(HttpClient httpClient, HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return SNInstrumentation.execute(httpClient, target, request, context);
    }

    public static Object execute_SNIn(HttpClient httpClient, HttpUriRequest request, ResponseHandler responseHandler) throws IOException {
        return SNInstrumentation.execute(httpClient, request, responseHandler);
    }

    public static Object execute_SNIn(HttpClient httpClient, HttpHost host, HttpRequest request, ResponseHandler responseHandler)
            throws IOException {
        return SNInstrumentation.execute(httpClient, host, request, responseHandler);
    }

    public static Object execute_SNIn(HttpClient httpClient, HttpUriRequest request, ResponseHandler responseHandler, HttpContext context) throws IOException {
        return SNInstrumentation.execute(httpClient, request, responseHandler, context);
    }

    public static Object execute_SNIn(HttpClient httpClient, HttpHost host, HttpRequest request, ResponseHandler responseHandler, HttpContext context)
            throws IOException {
        return SNInstrumentation.execute(httpClient, host, request, responseHandler, context);
    }

    /**
     * WebView bridge registration and prompt handling reach SA only, and only after start.
     */
    public static void registerBridge(Context context, WebView webView, WebChromeClient webChromeClient) {
        if (hasSA && isStart) {
            StatisticsProcessor.registerBridge(context, webView, webChromeClient);
        }
    }

    public static void onSDkJSPromt(String url, String message) {
        if (hasSA && isStart) {
            StatisticsProcessor.onSDkJSPromt(url, message);
        }
    }

    public static WebView setWebViewListener_SNIn(WebView webView, String url, JSWebViewClient jsWebViewClient, JSWebChromeClient jsWebChromeClient) {
        // Without Cloudytrace the WebView comes back untouched and neither JS client is attached;
        // otherwise the WebView returned by SNInstrumentation is passed back.
        if (!hasCloudytrace) {
            return webView;
        }
        return SNInstrumentation.setWebViewListener(webView, url, jsWebViewClient, jsWebChromeClient);
    }

    public static void quitWebView_SNIn(WebView webView) {
        if (!hasCloudytrace) {
            return;
        }
        SNInstrumentation.quitWebView(webView);
    }

    /**
     * mode is passed to SA unchanged and ignored before start.
     */
    public static void setTimelySendMode(int mode) {
        if (hasSA && isStart) {
            StatisticsProcessor.setTimelySendMode(mode);
        }
    }

    public static void cloudytraceLog(int type, String tag, String log) {
        // TrackProxy gets every call, with the numeric type as its event type string
        // (CLOUDYTRACE_LOG_TYPE_E gives "1") and no empty-text check. Cloudytrace logs only when
        // tag and log are both non-empty and start has run; a type outside 0 to 5 matches no case
        // and is not logged there.
        if (hasDeviceInfoSdk) {
            TrackProxy.setCustomEvent(String.valueOf(type), tag, log);
        }
        if (hasCloudytrace) {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(log) && isStart) {
                switch (type) {
                    case CLOUDYTRACE_LOG_TYPE_D:
                        CloudytraceLog.d(tag, log);
                        break;
                    case CLOUDYTRACE_LOG_TYPE_E:
                        CloudytraceLog.e(tag, log);
                        break;
                    case CLOUDYTRACE_LOG_TYPE_I:
                        CloudytraceLog.i(tag, log);
                        break;
                    case CLOUDYTRACE_LOG_TYPE_V:
                        CloudytraceLog.v(tag, log);
                        break;
                    case CLOUDYTRACE_LOG_TYPE_W:
                        CloudytraceLog.w(tag, log);
                        break;
                    case CLOUDYTRACE_LOG_TYPE_WIF:
                        CloudytraceLog.wtf(tag, log);
                        break;
                }
            }
        }
    }

    public static void setSupportFingerPrint(int type) {
        if (hasDeviceInfoSdk) {
            // Only the TrackProxy config is touched and isStart is not checked, so this can be
            // called before start.
            TrackProxy.config().setSupportFingerprint(type);
        }
    }

    public static void setNoResUrlSamplingRate(int noResUrlSamplingRate) {
        // The sampling rate is passed to Cloudytrace unchanged; before start it is dropped, not
        // stored for later.
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setNoResUrlSamplingRate(noResUrlSamplingRate);
        }
    }

    public static void setResUrlSamplingRate(int resUrlSamplingRate) {
        if (hasCloudytrace && isStart) {
            CloudytraceStatisticsProcessor.setResUrlSamplingRate(resUrlSamplingRate);
        }
    }

    public static void setCustomDataEPA(String cpath, String data) {
        // Goes through the three-argument setCustomData with the fixed EPA cid, so both TrackProxy
        // and Cloudytrace receive it.
        setCustomData(EPA, cpath, data);
    }


    /**
     * 记录日志状态日志
     */
    public static void recordLogStatus(String module, String errDesp) {
        // Log entries carry STATUS_LOG, zero cost and the error text; interface, code and router
        // ip stay empty.
        recordBaseStatus(STATUS_LOG, module, 0, "", "", errDesp, "");
    }

    public static void recordStartStatus(String module) {
        recordBaseStatus(STATUS_START, module, 0, "", "", "", "");
    }

    public static void recordSuccessStatus(String module, long cost) {
        recordBaseStatus(STATUS_SUCCESS, module, cost, "", "", "", "");
    }

    public static void recordFailStatus(String module, String ifname, String code, String errDes) {
        // Only the fail path looks up the host IP, through DeviceInfoUtil, and records it as
        // erouterip.
        String hostIp = DeviceInfoUtil.getHostIp();
        recordBaseStatus(STATUS_FAIL, module, 0, ifname, code, errDes, hostIp);
    }

    /**
     * 状态日志
     */
    private static void recordBaseStatus(String currentStatus, String module, long cost,
                                         String ifname, String code, String errDes, String router_ip) {
        // A raw Map lets ecost hold a boxed Long alongside the String values. Every record has all
        // seven keys, and the public callers fill unused fields with empty strings.
        Map map = new HashMap<String, String>();
        map.put("estatus", currentStatus);
        map.put("emodule", module);
        map.put("ecost", cost);
        map.put("eif", ifname);
        map.put("eerrcode", code);
        map.put("eerrdetail", errDes);
        map.put("erouterip", router_ip);
        // Status records go only to Cloudytrace, under a fixed cid and cpath with isEnd true.
        // TrackProxy never sees them, and nothing is queued before start.
        if (hasCloudytrace) {
            if (isStart) {
                CloudytraceStatisticsProcessor.setCustomData("IPCC", "SNmobile4", map, true);
            }
        }
    }
}
