/*
 * Reports whether the package scan in XposedAppScanner saw the virtual-app package. It reads that
 * stored flag, so the scan must run first or this returns false.
 */
package com.mivaro.mobile.epa.riskinfomodule.util.xposed;

import android.content.Context;

/**
 * xposed virtual 探测
 */

public class XposedVirtualAppCheck {

    public static boolean isVirtualAppDetected(Context context) {
        boolean detected = checkVirtualAppInstalled(context);
        if (detected)
            return true;
        return detected;
    }

    private static boolean checkVirtualAppInstalled(Context context) {
        // 这儿是对Scanner的使用
        return XposedAppScanner.isVaExposedFound();
    }
}
