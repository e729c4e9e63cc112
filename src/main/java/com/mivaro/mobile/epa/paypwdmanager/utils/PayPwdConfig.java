package com.mivaro.mobile.epa.paypwdmanager.utils;

import android.os.Build;

import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.paypwdmanager.model.PpmInfo;

import org.apache.http.client.CookieStore;

/**
 * What the caller of PayPwdManager.setPayPwd gave, and the device values the risk checks send.
 */
public final class PayPwdConfig {

    private static String sourceType;
    private static String appId;
    private static String channelId;
    private static String appVersion;
    private static PpmInfo ppmInfo = new PpmInfo("", "", "", "", "", "");
    private static CookieStore cookieStore;
    private static String rmdNum;
    private static String logonId;

    private PayPwdConfig() {
    }

    public static void init(String source, String app, String channel, String version, PpmInfo info, CookieStore store) {
        sourceType = source;
        appId = app;
        channelId = channel;
        appVersion = version;
        ppmInfo = info != null ? info : new PpmInfo("", "", "", "", "", "");
        cookieStore = store;
    }

    public static String getSourceType() {
        return sourceType;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /** The random number a caller without a session exchanges for one (none here: the session is the caller's). */
    public static String getRmdNum() {
        return rmdNum;
    }

    /** The caller's session, or the SDK's own when the caller gave none. */
    public static CookieStore getCookieStore() {
        return cookieStore != null ? cookieStore : VolleyRequestController.getInstance().getCookieStore();
    }

    public static String getDeviceId() {
        return ppmInfo.getDeviceId();
    }

    public static String getLongitude() {
        return ppmInfo.getLongitude();
    }

    public static String getLatitude() {
        return ppmInfo.getLatitude();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetworkType() {
        return "";
    }

    public static String getImei() {
        return ppmInfo.getDeviceId();
    }

    public static String getImsi() {
        return "";
    }

    public static String getMacAddress() {
        return "";
    }

    public static String getLogonId() {
        return logonId;
    }

    public static void setLogonId(String id) {
        logonId = id;
    }
}
