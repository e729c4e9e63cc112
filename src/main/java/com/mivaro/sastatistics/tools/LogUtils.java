package com.mivaro.sastatistics.tools;

/**
 * Short-form logging of the analytics SDK's H5 bridge; goes through {@link Logger}.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
