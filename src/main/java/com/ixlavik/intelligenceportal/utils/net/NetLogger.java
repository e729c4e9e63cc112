/*
 * Formats timestamped INFO and ERROR lines for the network code. It also makes sure, when the
 * class first loads, that the net log folder under the app's external "log" files directory
 * exists.
 */
package com.ixlavik.intelligenceportal.utils.net;

import com.ixlavik.intelligenceportal.IpApplication;
import com.gardetia.storage.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class NetLogger {
    /**
     * Resolved once at class initialisation; the trailing separator lets a file name be appended
     * directly.
     */
    public static final String logDir
            = IpApplication.getInstance().getExternalFilesDir("log").getAbsolutePath()
            + File.separator + "net" + File.separator;

    static {
        //确保目录创建
        StoragePaths.ensureDirectory(logDir);
    }

    // 仅拼接日志内容，不做输出
    public static void logInfo(String TAG, String data) {
        // The line has the form "[<timestamp>  - TAG] INFO: data" followed by CRLF.
        new StringBuilder()
                .append("[").append(timestamp()).append("  - ").append(TAG)
                .append("] INFO: ")
                .append(data)
                .append("\r\n");
    }

    // 仅拼接日志内容，不做输出
    public static void logError(String TAG, String data) {
        new StringBuilder()
                .append("[").append(timestamp()).append("  - ").append(TAG)
                .append("] ERROR: ")
                .append(data)
                .append("\r\n");
    }

    /**
     * A single shared formatter whose pattern runs from year to milliseconds.
     */
    public final static SimpleDateFormat timeFormat
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

    private static String timestamp() {
        Date date = Calendar.getInstance().getTime();
        return timeFormat.format(date);
    }

    /**
     * A day-level pattern that uses underscores instead of dashes.
     */
    public final static SimpleDateFormat fileDateFormat
            = new SimpleDateFormat("yyyy_MM_dd");
}
