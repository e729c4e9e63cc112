package cn.zaltalor.sdk.wiiauth.util;

public final class WaUtils {
    private WaUtils() {
    }

    /** Extra under which the caller hands AuthTermActivity the scanned terminal QR link. */
    public static String getKeyAuthtermDevice() {
        return "wa_key_authterm_device";
    }
}
