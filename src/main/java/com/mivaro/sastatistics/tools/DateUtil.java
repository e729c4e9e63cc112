package com.mivaro.sastatistics.tools;

/**
 * Event times of the analytics SDK, as decimal millisecond strings; the server-calibrated forms
 * shift the device clock onto the server's.
 */
public final class DateUtil {
    private DateUtil() {
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Server time taken at baseElapsed, moved on by the elapsed time since then. */
    public static String offsetTimestamp(long serverTime, long baseElapsed, long currentElapsed) {
        return String.valueOf(serverTime + (currentElapsed - baseElapsed));
    }

    /** A device-clock time moved by the server's offset at calibration (serverTime - deviceTime). */
    public static String adjustTimestamp(long serverTime, long deviceTime, String time) {
        try {
            return String.valueOf(Long.parseLong(time) + (serverTime - deviceTime));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
