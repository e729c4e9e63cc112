/*
 * Static logging entry points used across the cache: debug calls are gated on WebCache.isInited,
 * verbose calls on both isInited and isReady, and logError renders the exception's message and
 * full stack trace into strings.
 */
package com.gardetia.webcache;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class WebCacheLog {
    public static void logDebug(String moudel,String message) {
        if (WebCache.isInited()) {
            // 日志输出已关闭
        }
    }
    public static void logVerbose(String moudel,String message) {
        if (WebCache.isInited() && WebCache.isReady()) {
            // 日志输出已关闭
        }
    }
    public static void logError(String moudel,String message, Exception ex) {
        String err = "";
        String errMsg = "";
        if (ex != null) {
            err = ex.getMessage();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ex.printStackTrace(new PrintStream(baos));
            errMsg = baos.toString();
        }
    }
}
