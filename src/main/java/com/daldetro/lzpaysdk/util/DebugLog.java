/*
 * Holds a global debug switch and a set of logging hooks. Each hook only reads PaySdk.tag into a
 * local variable when debugEnabled is true, and does nothing else.
 */
package com.daldetro.lzpaysdk.util;

import com.daldetro.lzpaysdk.PaySdk;

public final class DebugLog {

    /**
     * The switch is public and mutable, so any caller can turn all the hooks on or off at runtime.
     * It starts as true.
     */
    public static boolean debugEnabled = true;

    public static void logKeyOnce() {
        if (DebugLog.debugEnabled) {
            String tag = PaySdk.tag;
        }
    }

    public static void logKeyCheck() {
        if (DebugLog.debugEnabled) {
            String tag = PaySdk.tag;
        }
    }

    public static void logKeyOnceTest() {
        if (DebugLog.debugEnabled) {
            String tag = PaySdk.tag;
        }
    }

    public static void logKeyCheckTest() {
        if (DebugLog.debugEnabled) {
            String tag = PaySdk.tag;
        }
    }

    public static void d() {
        if (DebugLog.debugEnabled) {
            String tag = PaySdk.tag;
        }
    }

    public static void e() {
        if (DebugLog.debugEnabled) {
            String tag = PaySdk.tag;
        }
    }
}
