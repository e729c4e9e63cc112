package com.ixlavik.intelligenceportal.utils;

/** Drops a second click that comes within a short time of the last one. */
public final class ClickFilter {

    private static final long FAST_INTERVAL = 1000;
    private static final long RAPID_INTERVAL = 500;
    private static long lastClickTime;

    private ClickFilter() {
    }

    /** True when the last click was less than a second ago. */
    public static synchronized boolean isFastClick() {
        return within(FAST_INTERVAL);
    }

    /** True when the last click was less than half a second ago. */
    public static synchronized boolean isRapidClick() {
        return within(RAPID_INTERVAL);
    }

    private static boolean within(long interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < interval;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
