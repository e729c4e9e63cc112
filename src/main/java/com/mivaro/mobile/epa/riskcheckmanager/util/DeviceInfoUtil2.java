package com.mivaro.mobile.epa.riskcheckmanager.util;

import com.mivaro.mobile.epa.riskcheckmanager.f.DeviceInfoHolder;

/**
 * The device values as the check requests and the picture upload send them.
 */
public final class DeviceInfoUtil2 {

    private DeviceInfoUtil2() {
    }

    public static String getDeviceInfo() {
        return DeviceInfoHolder.toJson();
    }

    public static String getUploadParam() {
        return DeviceInfoHolder.toJson();
    }
}
