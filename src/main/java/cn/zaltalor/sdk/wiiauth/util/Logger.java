package cn.zaltalor.sdk.wiiauth.util;

import android.util.Log;

import java.util.Arrays;

/** The SDK's log: every value on one debug line under the tag "WiiAuth". */
public final class Logger {
    private static final String TAG = "WiiAuth";

    private Logger() {
    }

    public static void log(Object... values) {
        Log.d(TAG, values.length == 1 ? String.valueOf(values[0]) : Arrays.toString(values));
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
