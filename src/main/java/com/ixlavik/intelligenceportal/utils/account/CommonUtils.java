package com.ixlavik.intelligenceportal.utils.account;

import android.content.Context;

import com.ixlavik.intelligenceportal.IpApplication;

/** Account housekeeping at logout. */
public final class CommonUtils {

    /** The key the devices this account trusts are kept under in the app's "data" preferences. */
    static final String TRUSTED_DEVICES = "trustedDevicesList";

    private CommonUtils() {
    }

    /** The next user starts with no trusted device. */
    public static void deleteTrustedDevicesList() {
        IpApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .remove(TRUSTED_DEVICES).commit();
    }
}
