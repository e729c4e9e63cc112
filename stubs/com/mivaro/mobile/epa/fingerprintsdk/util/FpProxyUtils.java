/*
 * Stand-in for the pay-code SDK maker's fingerprint SDK (not served by any registry): there is no
 * fingerprint sensor here, so fingerprint pay is never offered.
 */
package com.mivaro.mobile.epa.fingerprintsdk.util;

public final class FpProxyUtils {

    private static final FpProxyUtils INSTANCE = new FpProxyUtils();

    private FpProxyUtils() {
    }

    public static FpProxyUtils getInstance() {
        return INSTANCE;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean hasEnrolled() {
        return false;
    }
}
