package com.mivaro.mobile.epa.kits.utils;

import android.content.Context;

/**
 * SharedPreferences access of the kits (the default file is "epa_kits").
 */
public final class PreferencesUtils {
    private static final String DEFAULT_FILE = "epa_kits";

    private PreferencesUtils() {
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
