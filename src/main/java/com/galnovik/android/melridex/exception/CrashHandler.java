package com.galnovik.android.melridex.exception;

import android.content.Context;
import android.os.Build;

import com.galnovik.android.melridex.common.MelridexContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Keeps a crash of the standalone app in the crash file (ExceptionFile), and sends the kept
 * reports to the server as feedback the next time the app starts signed in.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        Properties props = new Properties();
        props.setProperty("time", String.valueOf(System.currentTimeMillis()));
        props.setProperty("device", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
        props.setProperty("stack", sw.toString());
        ExceptionFile.getInstance().saveErrorFile(props);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    /** Sends the kept report as feedback and removes it; keeps it while the app is not signed in. */
    public void sendPreviousReportsToServer() {
        final Properties props = ExceptionFile.getInstance().loadErrorFile();
        if (props == null || props.isEmpty() || MelridexContext.mApi == null
                || !MelridexContext.mApi.getSession().isLinked()) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    MelridexContext.mApi.feedback("crash report\n" + props.getProperty("device") + "\n"
                            + props.getProperty("stack"));
                    new File(ExceptionFile.getInstance().getStorePath()).delete();
                } catch (Exception e) {
                    // kept for the next start
                }
            }
        }).start();
    }
}
