package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MIIT OAID SDK (not served by any registry). Handset makers provide the ids;
 * this machine is none of them, so every request ends with 1008612 (device not supported) and no
 * ids, as the SDK does on such devices.
 */
public final class MdidSdkHelper {
    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        return 1008612;
    }
}
