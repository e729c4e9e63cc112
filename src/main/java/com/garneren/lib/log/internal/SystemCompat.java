package com.garneren.lib.log.internal;

public final class SystemCompat {
    public static final String lineSeparator = System.getProperty("line.separator", "\n");

    private SystemCompat() {
    }
}
