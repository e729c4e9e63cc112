package cn.velnonia.app.handler;

import android.content.Context;

import com.tencent.mars.xlog.Log;

/**
 * Logs an uncaught exception of the module's process (with the process name) before the previous
 * handler deals with it; in a debug version the whole stack trace.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private String processName;
    private boolean debug;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, String processName, boolean isDebugVersion) {
        this.processName = processName;
        this.debug = isDebugVersion;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (debug) {
            Log.printErrStackTrace(TAG, ex, "uncaught in %s, thread %s", processName, thread.getName());
        } else {
            Log.e(TAG, "uncaught in %s, thread %s: %s", processName, thread.getName(), String.valueOf(ex));
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
