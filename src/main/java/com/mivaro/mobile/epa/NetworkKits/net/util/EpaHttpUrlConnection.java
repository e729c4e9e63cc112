/*
 * Keeps process-wide networking state in static fields: a lazily built HTTP proxy taken from the
 * device's APN setting, a user-agent string, an app token and one shared cookie store. Cookie
 * strings and other stores are merged into the shared store through addOrReplaceCookie, which
 * updates a cookie with the same name, domain and path in place and otherwise adds it.
 * getCookieStoreStr reads that store to build a Cookie header value for a url. It filters cookies
 * by domain, path and CookieRuleUtil and keeps one cookie per name. The getter and the list-based
 * updater drop expired cookies first, and the createOrUpdateCookieStore overloads hold the class
 * lock while they change the store.
 */
package com.mivaro.mobile.epa.NetworkKits.net.util;

import android.os.Build;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.EpaHurlCookieStr;
import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BasicClientCookie2;

public class EpaHttpUrlConnection {
    private static final String JSESSIONID = "JSESSIONID";
    private static final String SCAN_IDENTITY = "SNYifubao";
    private static final String APP_VERSION = "appVersion";
    /**
     * volatile so that a proxy published by createOrUpdateProxy is seen by threads calling
     * getProxy without the lock; null means it has not been built yet.
     */
    private static volatile Proxy proxy;

    private static String mAppToken;

    public static Proxy getProxy() {
        // Lazy build with no lock here: two threads may both see null and both call the
        // synchronized builder, which just computes the same value twice.
        if (proxy == null) {
            createOrUpdateProxy();
        }
        return proxy;
    }

    /**
     * Call this again when the APN changes, because getProxy only builds on first use. An empty
     * APN proxy host gives Proxy.NO_PROXY; otherwise the result is an HTTP proxy to that host,
     * always on port 80.
     */
    public static synchronized void createOrUpdateProxy() {
        Proxy newProxy = null;
        String proxyHost = DeviceInfoUtil.getApnProxy(NetKitApplication.getContext());
        if (!TextUtils.isEmpty(proxyHost)) {
            newProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
        } else {
            newProxy = Proxy.NO_PROXY;
        }
        proxy = newProxy;
    }

    public static String getUserAgent() {
        // A browser-style prefix with the Android release, the default locale language and the
        // device model, followed by the SCAN_IDENTITY token and appVersion/ plus the installed
        // version name, separated by semicolons.
        return "Mozilla/5.0(Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().getLanguage() + "; " + Build.MODEL + ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1;" + SCAN_IDENTITY + ";" + APP_VERSION + "/" + DeviceInfoUtil.getVerName(NetKitApplication.getContext().getApplicationContext());
    }

    /**
     * Shared by every method below; it stays null until a getter or updater creates a
     * BasicCookieStore or setCookieStore installs one.
     */
    private static CookieStore cookieStore;

    /**
     * Returns null when no store exists yet or url is empty, and an empty string when no cookie
     * passes the filters. Output is name=value pairs joined by ';' without spaces, in HashMap key
     * order.
     */
    public static String getCookieStoreStr(String url) {
        if (cookieStore != null && !TextUtils.isEmpty(url)) {
            cookieStore.clearExpired(new Date());
            String domain = getDomain(url);
            StringBuilder sb = new StringBuilder();
            List<Cookie> cookies = cookieStore.getCookies();
            // Holds one cookie per name; a later cookie with the same name replaces it only under
            // the path rule below.
            Map<String, Cookie> cookieMap = new HashMap<>();
                for (Cookie cookie : cookies) {
                    String cookieDomain = cookie.getDomain();
                    String cookieName = cookie.getName();
                    String cookiePath = cookie.getPath();
                    String cookieValue = cookie.getValue();
                    // Cookies with an empty name or value, or rejected by
                    // CookieRuleUtil.checkCookie, are never sent.
                    if (TextUtils.isEmpty(cookieName) || TextUtils.isEmpty(cookieValue) || !CookieRuleUtil.checkCookie(cookieName, cookieValue)) {
                        continue;
                    }
                    // A non-JSESSIONID cookie that has a domain is sent only if the url's domain
                    // matches that domain. Cookies with no domain always pass. On
                    // "loginByRememberMe" urls, EPPTGC and ids_epp_r_me are sent whatever their
                    // domain.
                    if (!JSESSIONID.equalsIgnoreCase(cookieName) && !TextUtils.isEmpty(cookieDomain) &&
                            ((TextUtils.isEmpty(domain) || !domainMatch(domain, cookieDomain)) && !(url.contains("loginByRememberMe") &&
                            ("EPPTGC".equals(cookie.getName()) || "ids_epp_r_me".equals(cookie.getName()))))) {
                        continue;
                    }
                    // JSESSIONID is matched against the full host rather than the getDomain
                    // result, and a JSESSIONID with no domain is skipped;
                    // createOrUpdateCookieStore fills that domain from the url when it can.
                    if (JSESSIONID.equalsIgnoreCase(cookieName) && (TextUtils.isEmpty(cookieDomain) || !domainMatch(NetUtils.obtainHost(url), cookieDomain))) {
                        continue;
                    }

                    if (!containPath(url, cookiePath)) {
                        continue;
                    }
                    // For a duplicate name where both paths are set, the later cookie replaces the
                    // kept one only if its path extends the kept path. For example, kept '/' and
                    // new '/pay' gives '/pay', while kept '/pay' and new '/' keeps '/pay'. If
                    // either path is empty, the first cookie seen stays.
                    if (cookieMap.containsKey(cookieName)) {
                        String existCookiePath = cookieMap.get(cookieName).getPath();
                        if (!TextUtils.isEmpty(existCookiePath) && !TextUtils.isEmpty(cookiePath)) {
                            if (!cookiePath.startsWith(existCookiePath)) {
                                continue;
                            }
                            cookieMap.put(cookieName, cookie);
                        }
                    } else {
                        cookieMap.put(cookieName, cookie);
                    }
                }
            Set<String> names = cookieMap.keySet();
            for (String iterator : names) {
                Cookie cookie = cookieMap.get(iterator);
                if (sb.length() != 0) {
                    sb.append(";");
                }
                sb.append(cookie.getName() + "=" + cookie.getValue());
            }
            LogUtils.d("EpaHttpUrlConnection", "getCookieStoreStr: " + sb.toString());

            return sb.toString();
        }
        return null;
    }

    /**
     * Creates the store on first use and purges expired cookies on every call, so the caller sees
     * only cookies that are live at that moment.
     */
    public static synchronized CookieStore getCookieStore() {
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
        }
        cookieStore.clearExpired(new Date());
        return cookieStore;
    }

    public synchronized static void createOrUpdateCookieStore(List<String> cookieList) {
        createOrUpdateCookieStore(cookieList, null);
    }

    /**
     * Each string is parsed by EpaHurlCookieStr, and null results and cookies already past a set
     * expiry are skipped. An empty or null list still creates the store and purges expired
     * cookies.
     */
    public synchronized static void createOrUpdateCookieStore(List<String> cookieList, String url) {
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
        }
        cookieStore.clearExpired(new Date());
        if (cookieList == null || cookieList.isEmpty()) {
            return;
        }
        for (String cookieStr : cookieList) {
            EpaHurlCookieStr epaCookie = new EpaHurlCookieStr(cookieStr);
            BasicClientCookie2 cookie = epaCookie.toCookie();
            if (cookie != null) {
                if (cookie.getExpiryDate() != null && cookie.isExpired(new Date())) {
                    continue;
                }
                if (JSESSIONID.equalsIgnoreCase(cookie.getName()) && TextUtils.isEmpty(cookie.getDomain()) && !TextUtils.isEmpty(url)) {
                    String host = NetUtils.obtainHost(url);
                    if (!TextUtils.isEmpty(host) && !NetUtils.isIpAddress(host) && !host.toUpperCase().startsWith("WWW.")) {
                        cookie.setDomain(host);
                    }
                }
                addOrReplaceCookie(cookie);
            }
        }
    }

    /**
     * Merges another store into the shared one. The parameter shadows the static field, so the
     * null check and the inner lock apply to the incoming store, while the static method lock
     * guards the shared one.
     */
    public synchronized static void createOrUpdateCookieStore(CookieStore cookieStore) {
        if (cookieStore == null) {
            return;
        }

        List<Cookie> cookieList = cookieStore.getCookies();
        if (cookieList == null || cookieList.isEmpty()) {
            return;
        }
        synchronized (cookieStore) {
            for (Cookie cookie : cookieList) {
                addOrReplaceCookie(cookie);
            }
        }
    }

    /**
     * Called only from the synchronized updaters, so it runs under the class lock. A match needs
     * the same non-empty name, the same domain (both empty counts as equal) and equalPath. The
     * first match is updated in place and the method returns; otherwise the cookie is added if its
     * name is non-empty.
     */
    private static void addOrReplaceCookie(Cookie cookie) {
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
        }
        if (cookie == null) {
            return;
        }
        String domain = cookie.getDomain();
        String path = cookie.getPath();
        // HttpOnly is copied only when the incoming cookie carries a non-empty HttpOnly attribute;
        // otherwise the matched cookie keeps whatever it had.
        String httpOnlyStr = "";
        if (cookie instanceof BasicClientCookie) {
            BasicClientCookie basicClientCookie = (BasicClientCookie) cookie;
            if (basicClientCookie.containsAttribute("HttpOnly")) {
                httpOnlyStr = basicClientCookie.getAttribute("HttpOnly");
            }
        }
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookieSource = cookies.get(i);
                String nameSource = cookieSource.getName();
                String domainSource = cookieSource.getDomain();
                String pathSource = cookieSource.getPath();
                if (!TextUtils.isEmpty(nameSource) && nameSource.equals(cookie.getName())) {
                    if (TextUtils.isEmpty(domainSource) && TextUtils.isEmpty(domain) || (!TextUtils.isEmpty(domainSource) && domainSource.equals(domain))) {
                        if (EpaHttpUrlConnection.equalPath(pathSource, path)) {
                            // An empty incoming path is stored as '/', which equalPath treats as
                            // the same path as an empty one on later updates.
                            if (TextUtils.isEmpty(path)) {
                                path = "/";
                            }
                            // Name and domain of the stored cookie are kept; value, path, expiry,
                            // version and secure flag come from the incoming cookie.
                            if (cookieSource instanceof BasicClientCookie2) {
                                BasicClientCookie2 cookie2 = (BasicClientCookie2) cookieSource;
                                cookie2.setValue(cookie.getValue());
                                cookie2.setPath(path);
                                cookie2.setExpiryDate(cookie.getExpiryDate());
                                cookie2.setVersion(cookie.getVersion());
                                cookie2.setSecure(cookie.isSecure());
                                if (!TextUtils.isEmpty(httpOnlyStr)) {
                                    cookie2.setAttribute("HttpOnly", httpOnlyStr);
                                }
                            } else {
                                BasicClientCookie basicClientCookie = (BasicClientCookie) cookieSource;
                                basicClientCookie.setValue(cookie.getValue());
                                basicClientCookie.setPath(path);
                                basicClientCookie.setExpiryDate(cookie.getExpiryDate());
                                basicClientCookie.setVersion(cookie.getVersion());
                                basicClientCookie.setSecure(cookie.isSecure());
                                if (!TextUtils.isEmpty(httpOnlyStr)) {
                                    basicClientCookie.setAttribute("HttpOnly", httpOnlyStr);
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(cookie.getName())) {
            cookieStore.addCookie(cookie);
        }
    }

    /**
     * Empties the store but keeps the instance, so later reads see an empty store rather than
     * null.
     */
    public static void clearCookieStore() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    /**
     * Null is ignored, so this cannot return the store to its uncreated state.
     */
    public static void setCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) {
            EpaHttpUrlConnection.cookieStore = cookieStore;
        }
    }

    /**
     * An empty url gives null. Hosts that are IP addresses are returned unchanged, and other hosts
     * go through NetUtils.getDomain.
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = NetUtils.obtainHost(url);
        if (!NetUtils.isIpAddress(host)) {
            host = NetUtils.getDomain(host);
        }
        return host;
    }

    public static String getAppToken() {
        return mAppToken;
    }

    public static void setAppToken(String appToken) {
        mAppToken = appToken;
    }

    /**
     * True when both paths are empty or '/', or when path is non-empty and equals sourcePath. For
     * example, ('/', '') and ('/a', '/a') give true, while ('/a', '') and ('', '/a') give false.
     */
    private static boolean equalPath(String sourcePath, String path) {
        boolean sourceAdeqteToPath = ((!TextUtils.isEmpty(sourcePath) && !sourcePath.equals("/")) || (!TextUtils.isEmpty(path) && !path.equals("/"))) &&
                (TextUtils.isEmpty(path) || !path.equals(sourcePath));
        return !sourceAdeqteToPath;
    }

    /**
     * Exact match, or domain ends with cookieDomain preceded by a dot. For example, m.example.com
     * matches example.com and .example.com, but badexample.com does not.
     */
    private static boolean domainMatch(String domain, String cookieDomain) {
        return domain.equals(cookieDomain)
                || domain.endsWith(cookieDomain.startsWith(".") ? cookieDomain : "." + cookieDomain);
    }

    private static boolean containPath(String url, String cookiePath) {
        boolean contain = !TextUtils.isEmpty(url) && (TextUtils.isEmpty(cookiePath) || "/".equals(cookiePath));
        if (contain) {
            return contain;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String urlDomain = getDomain(url);
        if (TextUtils.isEmpty(urlDomain)) {
            return false;
        }
        int index = url.indexOf(urlDomain);
        if (index <= 0) {
            return false;
        }
        String urlBack = url.substring(index);
        int poiontIndex = urlBack.indexOf("/");
        if (poiontIndex <= 0) {
            return false;
        }
        String domainBack = urlBack.substring(poiontIndex);
        contain = domainBack.startsWith(cookiePath);
        return contain;
    }


}
