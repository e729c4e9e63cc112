/*
 * Copies cookies from the Volley cookie store into the Android WebView CookieManager, checks that
 * store for a login cookie, and clears the WebView's cookies. The sync and check methods first
 * work out a cookie domain from the given URL, or from the configured sync URL when none is given,
 * and use it for cookies that carry no domain of their own. All public methods are static
 * synchronized, so they run one at a time on the class lock. clearCookie turns off cookie
 * acceptance, and syncCookie turns it back on.
 */
package com.mivaro.mobile.epa.NetworkKits.net.other;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 同步cookie
 *
 */
@Deprecated
public class WebViewCookieUtils {
    private static final String TAG = "WebViewUtils";

    /**
     * An empty url is replaced by the configured lottery cookie sync URL. An IP host is returned
     * unchanged, and any other host is passed through NetUtils.getDomain.
     */
    private static String getDomain(String url) {

        String host = null;

        if (TextUtils.isEmpty(url)) {
            NetkitConfig config = NetkitConfig.getConfigNetwork();
            url = config.lotteryCookieSyncUrl;
        }

        host = NetUtils.obtainHost(url);

        if (NetUtils.isIpAddress(host)) {
            return host;
        }

        String domain = NetUtils.getDomain(host);

        return domain;
    }

    public synchronized static void syncCookie(Context context) {
        syncCookie(context, null);
    }

    public synchronized static void syncCookie(Context context, String url) {

        String domain = getDomain(url);

        // cookieUrl is only used for the log check after the loop: it is the host of the given
        // URL, or the computed domain when no URL is given.
        String cookieUrl = url;
        if (TextUtils.isEmpty(cookieUrl)) {
            cookieUrl = domain;
        } else {
            cookieUrl = NetUtils.obtainHost(url);
        }

        CookieStore cookieStore = VolleyRequestController.getInstance().getCookieStore();
        if (cookieStore == null) {
            return;
        }
        List<Cookie> cookies = cookieStore.getCookies();
        // The loop runs over a copy of the store's list rather than the list itself.
        List<Cookie> newCookies = new ArrayList<>(cookies);

        // The CookieSyncManager is created before CookieManager is used, and is synced after all
        // cookies are set so that older WebViews write them out.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : newCookies) {
            String cookieDomain = cookie.getDomain();
            if (TextUtils.isEmpty(cookieDomain)) {
                // fall back to the request domain when the cookie has none
                cookieDomain = domain;
            }
            LogUtils.d(TAG, cookie.getName() + "_domain=" + cookieDomain);
            // Cookies are skipped when their name is JSESSIONID (ignoring case and surrounding
            // spaces), when their name contains "-1002" or when their value contains "DEL".
            if (!"JSESSIONID".equalsIgnoreCase(cookie.getName().trim())
                    &&
                    !(cookie.getName().
                            contains("-1002"))
                    &&(!cookie.getValue().contains("DEL"))
                    ) {

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                    if (cookieDomain.startsWith(".") && cookieDomain.length() > 2) {
                        // old WebViews don't accept a leading "." in the cookie domain
                        cookieDomain = cookieDomain.substring(1);
                    }
                }

                // Only name=value is passed, with no path, expiry or secure attributes, so the
                // WebView stores each cookie under the chosen domain as a session cookie.
                cookieManager.setCookie(cookieDomain, cookie.getName() + "=" + cookie.getValue());
            }

        }

        LogUtils.d(TAG, "cookie set for " + cookieUrl + ": " + (cookieManager.getCookie(cookieUrl) != null));

        cookieSyncManager.sync();
    }


    /**
     * Returns true as soon as any stored cookie is named exactly "TGC", whatever its domain. The
     * domain handling only affects the log line, which is written just for cookies checked before
     * a match. An empty or missing store gives false.
     */
    public synchronized static boolean isEbuyPassportLogin(Context context, String url) {

        String domain = getDomain(url);

        if (!TextUtils.isEmpty(url)) {
            NetUtils.obtainHost(url);
        }

        CookieStore cookieStore = VolleyRequestController.getInstance().getCookieStore();
        if (cookieStore == null) {
            return false;
        }
        List<Cookie> cookies = cookieStore.getCookies();
        List<Cookie> newCookies = new ArrayList<>(cookies);
        for (Cookie cookie : newCookies) {
            String cookieDomain = cookie.getDomain();
            if (TextUtils.isEmpty(cookieDomain)) {
                // fall back to the request domain when the cookie has none
                cookieDomain = domain;
            }
            if (!TextUtils.isEmpty(cookie.getName()) &&
                            "TGC".equals(cookie.getName())
                    ) {
                return true;
            }
            LogUtils.d(TAG, cookie.getName() + "_domain=" + cookieDomain);

        }
        return false;
    }


    public synchronized static void clearCookie() {
        Context context = NetKitApplication.getContext();
        if (context == null) {
            return;
        }
        // Syncing first writes out any pending cookie writes before the removal that follows.
        final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(NetKitApplication.getContext());
        cookieSyncManager.sync();
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance stays off after this call until syncCookie calls setAcceptCookie(true)
        // again.
        cookieManager.setAcceptCookie(false);
        cookieManager.removeExpiredCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cookieManager.hasCookies()) {
                // On Lollipop and later both removals run asynchronously and report through the
                // callbacks, which only log. They are skipped when hasCookies() reports none, but
                // flush runs either way.
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {

                    @Override
                    public void onReceiveValue(Boolean value) {
                        if (value) {
                            LogUtils.d("removeSessionCookies is success");
                        } else {
                            LogUtils.d("removeSessionCookies is failed");
                        }
                    }
                });
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {

                    @Override
                    public void onReceiveValue(Boolean value) {
                        if (value) {
                            LogUtils.d("removeAllCookies is success");
                        } else {
                            LogUtils.d("removeAllCookies is failed");
                        }
                    }
                });
            }
            cookieManager.flush();

        } else {
            // Before Lollipop the synchronous removal methods are used, followed by a sync to
            // persist the change.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
        }
    }
}
