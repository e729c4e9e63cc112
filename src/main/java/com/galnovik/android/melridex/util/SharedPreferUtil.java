package com.galnovik.android.melridex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads a value of the given type ("String", "Integer", "Boolean", "Long") from the app's
 * default preferences.
 */
public class SharedPreferUtil {

    private SharedPreferUtil() {
    }

    public static Object getParam(Context context, String type, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if ("Integer".equals(type)) {
            return sp.getInt(key, 0);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, false);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, 0L);
        }
        return sp.getString(key, "");
    }
}
