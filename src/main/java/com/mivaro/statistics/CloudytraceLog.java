package com.mivaro.statistics;

import android.util.Log;

import com.mivaro.statistics.tools.StatisticsService;

/**
 * Log lines an app sends to the Cloudytrace collector (as custom data "log"), also written to
 * the device log.
 */
public final class CloudytraceLog {
    private CloudytraceLog() {
    }

    private static void send(String level, String tag, String msg) {
        StatisticsService service = StatisticsService.getInstance();
        if (service != null) {
            java.util.Map<String, String> line = new java.util.HashMap<String, String>();
            line.put("level", level);
            line.put("tag", tag);
            line.put("msg", msg);
            service.sendCustomData("log", tag, line, true, true);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        send("d", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        send("e", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        send("i", tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        send("v", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        send("w", tag, msg);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
        send("wtf", tag, msg);
    }
}
