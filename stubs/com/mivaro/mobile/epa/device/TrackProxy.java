package com.mivaro.mobile.epa.device;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the pay-code SDK maker's device-tracking SDK (an outside analytics service): takes
 * the calls CustomStatisticsProxy makes and reports nothing anywhere.
 */
public final class TrackProxy {
    private static final Config CONFIG = new Config();

    private TrackProxy() {
    }

    /** Settings of the device SDK. */
    public static final class Config {
        public Config setUrlsitOrprd(int urlTag) {
            return this;
        }

        public Config setChannelName(String channel) {
            return this;
        }

        public Config setSupportFingerprint(int type) {
            return this;
        }
    }

    public static Config config() {
        return CONFIG;
    }

    public static void start(Application application, String appKey, boolean debug) {
    }

    public static void setExitTime(Context context, String time) {
    }

    public static void setPerfData(String info, String adid, String version, String iosttid, String appstartid) {
    }

    public static void reNamePageName(Object page, String name) {
    }

    public static void onResume(Object page, String pageName) {
    }

    public static void onPause(Object page) {
    }

    public static void onPause(Object page, String cid, String cpos, String off, String present) {
    }

    public static void setCustomEvent(String type, String data) {
    }

    public static void setCustomEvent(String type, String name, Object data) {
    }

    public static void setLogout() {
    }

    public static void setLoginName(String name) {
    }

    public static void setMembershipNumber(String number) {
    }

    public static void setAdvertSource(String tid, String pid, String sid, String pv, String adg) {
    }

    public static void setOrder(String order, String status) {
    }

    public static void setRegister(String memberId) {
    }

    public static void setSearch(String term, String num, String type, String pageNum, String storeName,
            String storeCode, String switchOperate, String extra) {
    }

    public static void setPreviousVersionName(String version) {
    }
}
