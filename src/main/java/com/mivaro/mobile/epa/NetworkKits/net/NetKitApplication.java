package com.mivaro.mobile.epa.NetworkKits.net;

import android.app.Application;
import android.content.Context;

/**
 * Holds the host application for the network kit, and the environment ("PRD", "PRE", "SIT"...)
 * whose signature keys CheckSignInterface uses.
 */
public class NetKitApplication {
    private static final NetKitApplication INSTANCE = new NetKitApplication();
    private Application mContext;
    private String env;

    /** Log, uom and SSL notices of the network kit, handed to the host app. */
    public interface INetKitCallback {
        void onMsgUpdate(String mode, String message);

        void onUomUpdate(String productId, String activityName, String uniqueId, String traceNo,
                String pageId, String code);
    }

    public static NetKitApplication getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return INSTANCE.mContext;
    }

    public void setmContext(Application context) {
        if (context != null) {
            mContext = context;
        }
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
