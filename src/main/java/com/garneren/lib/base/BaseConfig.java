package com.garneren.lib.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Settings of the base library, filled by the SDK's init. */
public final class BaseConfig {
    public static final String TAG = "PASC-BASE";
    public static Application application;
    public static String logTag = "PASC-LOG";
    public static String logDirName = "pasc_log";
    public static String logKey = "";
    public static boolean debug;
    public static String host = "";
    public String version;

    private static final BaseConfig INSTANCE = new BaseConfig();
    private static String deviceId;

    private BaseConfig() {
    }

    public static BaseConfig getInstance() {
        return INSTANCE;
    }

    /** Throws when init has not handed over the application yet. */
    public static void ensureInit() {
        if (application == null) {
            throw new IllegalStateException("BaseConfig.application is not set, init the SDK first");
        }
    }

    /** An id made once per install and kept in the app's preferences. */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences sp = application.getSharedPreferences("pasc_base", Context.MODE_PRIVATE);
            deviceId = sp.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                sp.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }
}
