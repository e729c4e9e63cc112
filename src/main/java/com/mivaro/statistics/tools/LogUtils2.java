package com.mivaro.statistics.tools;

import android.util.Log;

/**
 * Log output of the Cloudytrace SDK; silent unless debug is enabled at start.
 */
public final class LogUtils2 {
    private static final String TAG = "Cloudytrace";
    static boolean enabled;

    private LogUtils2() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void logVerbose(String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void logError(String msg, Throwable e) {
        if (enabled) {
            Log.e(TAG, msg, e);
        }
    }

    public static void printError(Throwable e) {
        logError("", e);
    }

    public static void logException(Throwable e) {
        logError("", e);
    }
}
