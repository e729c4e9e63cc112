package com.uc.webview.export;

/**
 * Stand-in for the UC WebView SDK's cookie manager (not served by any registry): the UC engine is
 * absent here, so it keeps cookies in the system WebView's cookie manager, which the app's web
 * pages share.
 */
public final class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }

    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }
}
