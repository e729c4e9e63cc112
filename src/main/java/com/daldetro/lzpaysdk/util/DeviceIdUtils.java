/*
 * Returns the device's Android ID from system settings, and uses a fixed string when none is
 * available.
 */
package com.daldetro.lzpaysdk.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.daldetro.lzpaysdk.PaySdk;

/**
 * 获取设备ID
 */
public final class DeviceIdUtils {

    public static String getDeviceId() {
        // PaySdk.context must be set before this is called.
        String id = Settings.System.getString(PaySdk.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback covers both null and empty, so the result is never empty.
        return TextUtils.isEmpty(id) ? "ABCDEFG123456" : id;
    }

}
