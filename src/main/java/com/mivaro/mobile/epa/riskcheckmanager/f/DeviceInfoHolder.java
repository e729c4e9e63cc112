package com.mivaro.mobile.epa.riskcheckmanager.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device values the host hands to the risk check; sent with the checks.
 */
public final class DeviceInfoHolder {

    private static String deviceFinger;
    private static String signString;
    private static final JSONObject values = new JSONObject();

    private DeviceInfoHolder() {
    }

    public static void setDeviceFinger(String finger) {
        deviceFinger = finger;
    }

    public static void setSignString(String sign) {
        signString = sign;
    }

    public static synchronized void setDeviceValues(String eid, String ei, String bi, String ua, String os,
            String sdt, String providerName, String sc) {
        try {
            values.put("eid", eid).put("ei", ei).put("bi", bi).put("ua", ua).put("os", os).put("sdt", sdt)
                    .put("providerName", providerName).put("sc", sc);
        } catch (JSONException e) {
            // values are strings: never thrown
        }
    }

    /** The device values, with the finger and sign string, as one JSON text. */
    public static synchronized String toJson() {
        try {
            return new JSONObject(values.toString()).put("deviceFinger", deviceFinger).put("signString", signString)
                    .toString();
        } catch (JSONException e) {
            return values.toString();
        }
    }
}
