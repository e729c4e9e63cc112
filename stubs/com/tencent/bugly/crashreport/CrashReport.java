/* Stand-in for the Bugly crash-report SDK (vendor SDK): keeps the user id; reports nothing. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private static String userId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
