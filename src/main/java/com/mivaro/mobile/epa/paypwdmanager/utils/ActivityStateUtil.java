package com.mivaro.mobile.epa.paypwdmanager.utils;

import android.app.Activity;

/**
 * Whether a screen is gone (or going), so a late answer leaves it alone.
 */
public final class ActivityStateUtil {

    private ActivityStateUtil() {
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
