package com.mivaro.mobile.epa.kits.utils;

import android.util.Log;

/**
 * Log helper of the SDK kits: every module logs through it; nothing is printed unless DEBUG is on.
 */
public final class LogUtils {
    public static boolean DEBUG = false;
    private static final String TAG = "EpaKits";

    private LogUtils() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Throwable tr) {
        e(TAG, "", tr);
    }

    public static void e(Class<?> cls, Throwable tr) {
        e(cls.getSimpleName(), "", tr);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.e(tag, String.valueOf(msg), tr);
    }

    public static void json(String json) {
        d(TAG, json);
    }

    public static void sc(String tag, String msg) {
        d(tag, msg);
    }

    public static void logException(Throwable e) {
        if (DEBUG && e != null) Log.e(TAG, e.getMessage(), e);
    }
}
