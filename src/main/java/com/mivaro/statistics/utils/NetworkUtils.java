package com.mivaro.statistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current network kind, as the upload rules name it.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Names of the network kinds. */
    public static final class NetworkType {
        public static final String WIFI = "WIFI";
        public static final String MOBILE = "MOBILE";
        public static final String NONE = "NONE";

        private NetworkType() {
        }
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
