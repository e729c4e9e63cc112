package com.mivaro.fpinterface;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the maker's device-fingerprint SDK (not served by any registry). Its fingerprint
 * token is the SHA-256 of the app id, environment and the device's Android id, so it stays the
 * same for one app on one device.
 */
public final class DeviceFp {
    public enum ENV { PRD, PRE, SIT, PREN }

    private DeviceFp() {
    }

    public static DeviceFpInter init(Context context, String appId, ENV env, Object options) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String token = sha256(appId + "|" + env + "|" + id);
        return () -> token;
    }

    public static void init(Context context, FpInitCallback callback, String appId, ENV env, Object options) {
        DeviceFpInter inter = init(context, appId, env, options);
        if (callback != null) {
            callback.onSuccess(inter);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
