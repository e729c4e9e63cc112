// Stand-in for the Tencent Mars Xlog appender (native in the real SDK): keeps the level and console
// switch and writes to android.util.Log; no log file is written.
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {

    private static int level;
    private static boolean console = true;

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String nameprefix, String pubkey) {
        Xlog.level = level;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        console = isOpen;
    }

    @Override
    public void log(int logLevel, String tag, String msg) {
        // Android levels start at VERBOSE = 2, xlog levels at 0.
        if (console && logLevel - 2 >= level) {
            android.util.Log.println(logLevel, tag, String.valueOf(msg));
        }
    }
}
