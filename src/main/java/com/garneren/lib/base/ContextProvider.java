package com.garneren.lib.base;

import android.content.Context;

/** Hands out the application context to helpers that have none. */
public final class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return AppProxy.getInstance().getContext();
    }
}
