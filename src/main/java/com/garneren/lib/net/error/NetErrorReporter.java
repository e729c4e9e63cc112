package com.garneren.lib.net.error;

/** Collects failed server replies for the SDK's error reporting; none is sent anywhere. */
public final class NetErrorReporter {
    private static final NetErrorReporter INSTANCE = new NetErrorReporter();

    private NetErrorReporter() {
    }

    public static NetErrorReporter getInstance() {
        return INSTANCE;
    }
}
