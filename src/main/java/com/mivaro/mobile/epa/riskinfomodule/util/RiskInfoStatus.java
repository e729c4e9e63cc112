package com.mivaro.mobile.epa.riskinfomodule.util;

/**
 * State of the optional device-fingerprint SDK (0 absent, 1 ready, 2 failed) and its app id,
 * sent with the risk information.
 */
public final class RiskInfoStatus {
    private static int dfpState;
    private static String dfpAppId = "";

    private RiskInfoStatus() {
    }

    public static void setDfpState(int state) {
        dfpState = state;
    }

    public static int getDfpState() {
        return dfpState;
    }

    public static void setDfpAppId(String appId) {
        dfpAppId = appId;
    }

    public static String getDfpAppId() {
        return dfpAppId;
    }
}
