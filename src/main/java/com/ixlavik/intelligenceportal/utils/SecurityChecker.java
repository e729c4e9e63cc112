package com.ixlavik.intelligenceportal.utils;

import java.io.File;

/** Whether the device is rooted or hooked (a su binary, or the Xposed framework loaded). */
public final class SecurityChecker {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    private SecurityChecker() {
    }

    public static boolean isUnsafeEnvironment() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
