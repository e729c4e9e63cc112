package com.mivaro.mobile.epa.riskcheckmanager.util;

import android.app.Activity;

/**
 * Card scanning on the check screens: this SDK carries no OCR scanner, so the scan buttons are
 * hidden and the numbers are typed.
 */
public final class ScanSupport {

    private ScanSupport() {
    }

    public static boolean isScanSupported() {
        return false;
    }

    public static Class<? extends Activity> getScanActivityClass() {
        return null;
    }
}
