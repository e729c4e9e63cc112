package com.garneren.lib.base;

import android.content.Context;

/** The application context and server host the library runs with. */
public final class AppProxy {
    private static final AppProxy INSTANCE = new AppProxy();

    private AppProxy() {
    }

    public static AppProxy getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return BaseConfig.application;
    }

    public String getHost() {
        return BaseConfig.host;
    }
}
