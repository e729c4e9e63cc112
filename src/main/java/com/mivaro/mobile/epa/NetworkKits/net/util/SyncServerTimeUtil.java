/*
 * Estimates the server's current time from the last time string given to setServerTime. Each
 * sample is stored with SystemClock.elapsedRealtime, and getSyncServerTime adds the time elapsed
 * since then to the parsed value, so changes to the device clock do not shift the result.
 * isNeedSync asks for a fresh sample when none exists or the last one is older than five minutes.
 */
package com.mivaro.mobile.epa.NetworkKits.net.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig;
import com.mivaro.mobile.epa.NetworkKits.net.other.TimeUtil;

import java.util.Date;

public class SyncServerTimeUtil {

    private static volatile boolean isSync;
    private static volatile long syncTime;
    private static volatile String serverTime;
    /**
     * 300000 ms; once a sample is older than this, isNeedSync treats it as stale.
     */
    private static final int RESET_SYNC_TIME = 5 * 60 * 1000;
    private static String mUrl = "";

    /**
     * Same as the two-argument form, but it keeps the previous url and sends no log callback.
     */
    @Deprecated
    public synchronized static void setServerTime(String serverTime) {
        if (!TextUtils.isEmpty(serverTime)) {
            isSync = true;
            SyncServerTimeUtil.serverTime = serverTime;
            syncTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized static void setServerTime(String serverTime, String url) {
        if (!TextUtils.isEmpty(serverTime)) {
            isSync = true;
            mUrl = url;
            SyncServerTimeUtil.serverTime = serverTime;
            syncTime = SystemClock.elapsedRealtime();
            NetKitApplication.INetKitCallback netKitCallback = NetkitConfig.getConfigNetwork().getNetKitCallback();
            if (netKitCallback != null) {
                netKitCallback.onMsgUpdate("NET_LOG_MODE", "setServerTime url: " + mUrl + ", serverTime: " + serverTime);
            }
        }
    }

    public static boolean isSync() {
        return isSync;
    }

    public static boolean isNeedSync() {
        if (!isSync()) {
            return true;
        }
        // Measures elapsed time since the last sample, not wall-clock time.
        if (SystemClock.elapsedRealtime() - syncTime > RESET_SYNC_TIME) {
            return true;
        }
        return false;
    }

    public synchronized static Date getSyncServerTime() {
        Date now;
        if (isSync()) {
            now = new Date();
            // For example, a sample parsed as T and taken 90000 ms ago gives T + 90000. Before any
            // sync, the device's own time is returned instead.
            now.setTime(TimeUtil.formatGMTDate(serverTime).getTime() + (SystemClock.elapsedRealtime() - syncTime));
            StringBuilder sb = new StringBuilder();
            sb.append(now.getTime());
            NetKitApplication.INetKitCallback netKitCallback = NetkitConfig.getConfigNetwork().getNetKitCallback();
            if (netKitCallback != null) {
                netKitCallback.onMsgUpdate("NET_LOG_MODE", "getServerTime url: " + mUrl + ", time: " + now.getTime());
            }
        } else {
            now = new Date();
        }
        return now;
    }
}
