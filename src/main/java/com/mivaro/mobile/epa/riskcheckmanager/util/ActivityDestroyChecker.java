package com.mivaro.mobile.epa.riskcheckmanager.util;

import android.app.Activity;

/**
 * Whether a screen is gone (or going), so a late answer leaves it alone.
 */
public final class ActivityDestroyChecker {

    private ActivityDestroyChecker() {
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityDestroyed(activity);
    }
}
