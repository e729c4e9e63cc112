// Stand-in for Tencent Mars BaseEvent: remembers the foreground state that the app reports.
package com.tencent.mars;

public class BaseEvent {

    private static volatile boolean foreground;

    public static void onForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isForeground() {
        return foreground;
    }
}
