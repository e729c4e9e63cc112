package com.galnovik.android.melridex.util;

import android.content.Context;
import android.util.Log;

/**
 * The module's log: Android's log under the module's tag.
 */
public class MLog {

    private static final String TAG = "Melridex";
    private static MLog instance;

    private MLog() {
    }

    public static synchronized MLog getNewInstance(Context context) {
        if (instance == null) {
            instance = new MLog();
        }
        return instance;
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(TAG, tag, e);
    }

    /** Prints a trace line. */
    public static void p(String msg) {
        Log.v(TAG, msg);
    }
}
