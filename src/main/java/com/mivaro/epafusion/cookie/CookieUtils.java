package com.mivaro.epafusion.cookie;

import android.webkit.CookieManager;

import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;

/**
 * Forgets every session: the SDK's own cookie store and the WebView's cookies.
 */
public final class CookieUtils {
    private CookieUtils() {
    }

    public static void clearCookies() {
        EpaHttpUrlConnection.clearCookieStore();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
