package com.ixlavik.intelligenceportal.crash;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's last-resort handler of uncaught exceptions: writes the stack trace with the device and
 * time to files/crash/crash-&lt;time&gt;.log, then hands the exception to the handler that was in place
 * before (which ends the process).
 */
public final class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    private static CrashHandler2 instance;

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler2() {
    }

    public static synchronized CrashHandler2 getInstance() {
        if (instance == null) {
            instance = new CrashHandler2();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (context != null) {
                File dir = new File(context.getFilesDir(), "crash");
                dir.mkdirs();
                String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
                try {
                    out.println(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
                    out.println("thread: " + thread.getName());
                    ex.printStackTrace(out);
                } finally {
                    out.close();
                }
            }
        } catch (Exception ignored) {
            // the log is best effort; the exception still goes on below
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
