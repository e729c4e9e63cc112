package com.mivaro.mobile.epa.kits.utils;

import android.content.Context;

/**
 * Resource lookups that tolerate a missing context.
 */
public final class ResUtil {
    private ResUtil() {
    }

    public static String getString(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context == null ? 0 : context.getResources().getColor(resId);
    }
}
