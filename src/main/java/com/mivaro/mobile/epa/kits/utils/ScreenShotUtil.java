package com.mivaro.mobile.epa.kits.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps screenshots and screen recording off a screen that shows a password.
 */
public final class ScreenShotUtil {

    private ScreenShotUtil() {
    }

    public static void forbidScreenShot(Activity activity, boolean forbid) {
        if (forbid) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
