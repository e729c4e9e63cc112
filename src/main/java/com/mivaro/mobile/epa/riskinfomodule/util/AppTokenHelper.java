/*
 * Static holder shared across the module: it returns the trade server URL from the environment
 * config and keeps one app token listener and an initialized flag, both set and read by callers.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy;

public class AppTokenHelper {

    /**
     * Volatile, so a value set on one thread is seen by reads on another.
     */
    private static volatile boolean initialized;
    private static RiskInfoProxy.AppTokenListener appTokenListener;

    public static String getFtisUrl() {
        return Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.trade);
    }

    public static void setAppTokenListener(RiskInfoProxy.AppTokenListener l) {
        appTokenListener = l;
    }

    public static RiskInfoProxy.AppTokenListener getAppTokenListener() {
        return appTokenListener;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean init) {
        initialized = init;
    }
}
