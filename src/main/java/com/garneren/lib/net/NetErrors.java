package com.garneren.lib.net;

import java.io.IOException;

import retrofit2.HttpException;

public final class NetErrors {
    /** No connection or a broken transfer. */
    public static final int NETWORK = -1;
    public static final int UNKNOWN = -2;

    private NetErrors() {
    }

    /** The HTTP status of a failed call, or NETWORK / UNKNOWN. */
    public static int code(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return ((HttpException) throwable).code();
        }
        if (throwable instanceof IOException) {
            return NETWORK;
        }
        return UNKNOWN;
    }
}
