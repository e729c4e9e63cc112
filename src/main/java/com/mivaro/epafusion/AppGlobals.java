package com.mivaro.epafusion;

import android.app.Application;
import android.content.Context;

import com.mivaro.mobile.epa.kits.common.SprefsCommon;

/**
 * What the host app gives the pay-code container when it starts it (EpaFusionProxyForPaycode):
 * its application and channel, and the location cache.
 */
public final class AppGlobals {
    private static Application application;
    private static String channel = "";

    private AppGlobals() {
    }

    public static void init(Application app, String appChannel) {
        application = app;
        channel = appChannel == null ? "" : appChannel;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getAppContext() {
        return application;
    }

    public static String getChannel() {
        return channel;
    }

    public static SprefsCommon getLocationCache() {
        return new SprefsCommon(application);
    }
}
