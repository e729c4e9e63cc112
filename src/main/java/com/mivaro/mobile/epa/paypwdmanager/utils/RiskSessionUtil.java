package com.mivaro.mobile.epa.paypwdmanager.utils;

/**
 * The risk-check session the last password set went out with, handed to the caller with SUCCESS.
 */
public final class RiskSessionUtil {

    private static String session = "";

    private RiskSessionUtil() {
    }

    public static void setSession(String value) {
        session = value;
    }

    public static String getSession() {
        return session;
    }
}
