package com.mivaro.epafusion;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;
import com.mivaro.mobile.epa.kits.common.SprefsCommon;

/**
 * What the host app gives the pay-code container when it starts it (EpaFusionProxyForPaycode):
 * its application and channel; the location cache, the host actions, sharing, and whether a user is in.
 */
public final class AppGlobals {
    private static Application application;
    private static String channel = "";
    private static final AppActions APP_ACTIONS = new AppActions();
    private static final ShareManager SHARE_MANAGER = new ShareManager();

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

    public static AppActions getAppActions() {
        return APP_ACTIONS;
    }

    public static ShareManager getShareManager() {
        return SHARE_MANAGER;
    }

    /** A user is in once the container holds an account. */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(ExchangeRmdNumUtil.getUser().getAccountNo());
    }
}
