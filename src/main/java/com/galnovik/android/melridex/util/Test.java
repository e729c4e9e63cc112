package com.galnovik.android.melridex.util;

import android.app.Activity;

/**
 * Switches the status bar to dark icons for the light title bar.
 */
public class Test {

    private Test() {
    }

    public static boolean statusBarLightMode(Activity activity) {
        return StatusBarUtil.setStatusBarDarkTheme(activity, true);
    }
}
