package com.pingan.nanjingcert.open;

/** Hosts of the certification server, filled from the manifest's PA_AUTH_API / PA_AUTH_API_TEST. */
public final class UrlConstants {
    public static String ROOTURL = "";
    public static String ROOTURL_TEST = "";
    public static String PRODUCT_HOST = "";
    public static String TEST_HOST = "";
    /** The host in use: the product host when one is set, else the test host. */
    public static String HOST = "";

    private UrlConstants() {
    }
}
