package com.garneren.business.user.platform.auth.interceptor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Puts the device id into the form the deviceId header carries. */
final class DeviceIdHelper {
    private DeviceIdHelper() {
    }

    static String encode(String deviceId) {
        return Base64.encodeToString(deviceId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
