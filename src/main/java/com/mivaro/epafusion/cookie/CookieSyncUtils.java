/*
 * Copies every cookie from the network layer's shared cookie store into the WebView CookieManager,
 * so pages in a WebView send the same cookies. A cookie with no domain of its own is filed under
 * the domain NetUtils derives from the url's host (the bare host for an IP address). The whole
 * sync is skipped for one build channel, and it does nothing without a cookie store.
 */
package com.mivaro.epafusion.cookie;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mivaro.epafusion.AppGlobals;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetUtils;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 同步Cookie
 **/
public class CookieSyncUtils {

    /**
     * 获取Cookie域名
     */
    private static String getCookieDomain(String url) {
        String domain = TextUtils.isEmpty(url) ? "" : url;
        String host = NetUtils.obtainHost(domain);
        if (!NetUtils.isIpAddress(host)) {
            host = NetUtils.getDomain(host);
        }
        return host;
    }

    /**
     * Cookie同步
     */
    public synchronized static void syncCookies(Context context, String url) {
        if (isSnEbuyApp())
            return;

        LogUtils.d("WebViewUtils", "start syncCookie");
        LogUtils.d("WebViewUtils", "CookieManager:" + (CookieHandler.getDefault() == null));

        String domain;
        domain = getCookieDomain(url);
        // mainUrl is only used afterwards to log whether any cookie now exists for that host.
        String mainUrl = TextUtils.isEmpty(url) ? domain : NetUtils.obtainHost(url);

        CookieStore cookieStore = VolleyRequestController.getInstance().getCookieStore();
        if (cookieStore == null)
            return;

        List<Cookie> cookieList = new ArrayList<Cookie>();
        cookieList.addAll(cookieStore.getCookies());

        //先创建CookieSyncManager实例，再获取CookieManager
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);  //设置WebView使用cookie
        for (Cookie cookie : cookieList) {

            String domainCookie = cookie.getDomain();
            if (TextUtils.isEmpty(domainCookie))
                domainCookie = domain;

            LogUtils.d("WebViewUtils", cookie.getName() + "_domain=" + domainCookie);

            // Cookies whose name contains "-1002" or whose value contains "DEL" are left out. The
            // others are written as bare "name=value" under their domain, so path, expiry and
            // secure flags are not carried over.
            if (cookie.getName().contains("-1002") || cookie.getValue().contains("DEL")) {
                //不设置该cookie
            } else {
                /*
                 * API 11及以下去掉cookie的domain开头的.
                 */
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB &&
                        domainCookie.startsWith(".") && domainCookie.length() > 2) {
                    domainCookie = domainCookie.substring(1);
                }
                cookieManager.setCookie(domainCookie, cookie.getName() + "=" + cookie.getValue());
            }
        }

        String newCookie = cookieManager.getCookie(mainUrl);
        LogUtils.d("WebViewUtils", "cookie set=" + !TextUtils.isEmpty(newCookie));
        // Flushes the CookieManager state through the legacy CookieSyncManager created above.
        cookieSyncManager.sync();
    }

    public static boolean isSnEbuyApp() {
        // A null channel does not match, so the sync runs.
        return "SNEbuy".equals(AppGlobals.getChannel());
    }
}
