/*
 * Holds a shared log tag and a process-wide static enabled switch.
 */
package com.mivaro.mobile.epa.statistic.log;

public class EpaStatisticLog {

    public static String TAG = "EpaStatistic";

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        // The parameter shadows the field, so the class name is needed to reach it.
        EpaStatisticLog.enabled = enabled;
    }

    public static void log(String tag, String msg) {
    }

    public static void logError(Throwable throwable) {
    }
}
