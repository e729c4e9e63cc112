package com.mivaro.mobile.epa.paypwdmanager.utils;

/**
 * The server's answer to the last password set, handed to the caller with SUCCESS.
 */
public final class PayPwdResultUtil {

    private static String result = "";

    private PayPwdResultUtil() {
    }

    public static void setResult(String value) {
        result = value;
    }

    public static String getResult() {
        return result;
    }
}
