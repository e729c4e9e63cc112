package com.mivaro.mmds;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the maker's MMDS device-data SDK (not served by any registry): after init it
 * gives, per business scene, a device-data token naming the channel, environment, scene and
 * device (a name-based UUID of them).
 */
public final class Collector {
    public enum SCENE { REGISTER, LOGIN, VOUCHER, RUSH, VOTE, SIGN, LOGOUT, REDPACK, OTHER, VALIDATE }

    private static final Collector INSTANCE = new Collector();
    private String prefix;

    public static Collector getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String channelId, String env) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefix = channelId + "|" + env + "|" + id;
    }

    public synchronized String getMMDS(SCENE scene) {
        if (prefix == null || scene == null) {
            return "";
        }
        return UUID.nameUUIDFromBytes((prefix + "|" + scene).getBytes()).toString();
    }
}
