// Stand-in for the Tencent Mars xlog logging API (no registry serves Mars): the called members only,
// writing through android.util.Log or the LogImp that setLogImp installs.
package com.tencent.mars.xlog;

public class Log {

    public interface LogImp {
        void log(int level, String tag, String msg);
    }

    private static LogImp imp;

    public static void setLogImp(LogImp logImp) {
        imp = logImp;
    }

    private static void log(int level, String tag, String format, Object... args) {
        String msg = (args == null || args.length == 0) ? format : String.format(format, args);
        if (imp != null) {
            imp.log(level, tag, msg);
        } else {
            android.util.Log.println(level, tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String format, Object... args) { log(android.util.Log.VERBOSE, tag, format, args); }
    public static void d(String tag, String format, Object... args) { log(android.util.Log.DEBUG, tag, format, args); }
    public static void i(String tag, String format, Object... args) { log(android.util.Log.INFO, tag, format, args); }
    public static void w(String tag, String format, Object... args) { log(android.util.Log.WARN, tag, format, args); }
    public static void e(String tag, String format, Object... args) { log(android.util.Log.ERROR, tag, format, args); }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        log(android.util.Log.ERROR, tag, format + "  " + android.util.Log.getStackTraceString(tr), args);
    }
}
