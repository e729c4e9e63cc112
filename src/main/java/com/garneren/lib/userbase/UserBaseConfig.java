package com.garneren.lib.userbase;

/** Settings of the user/certification library, filled by the SDK's init and licence check. */
public final class UserBaseConfig {
    /** Set only by the SDK licence check (sdk/getSalt + sdk/sdkAuth). */
    public static boolean authorized;
    /** The app's number with the certification server (sent as its appId). */
    public static String appNo = "";
    public static String host = "";
    public static String secret = "";
    public static String salt = "";
    public static String themeColor = "#2E9BFF";
    /** Host of the certification calls; empty means AppProxy's host. */
    public static String baseUrl = "";

    private UserBaseConfig() {
    }
}
