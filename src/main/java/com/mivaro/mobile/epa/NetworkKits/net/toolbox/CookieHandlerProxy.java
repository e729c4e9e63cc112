/*
 * Bridges java.net.CookieManager to the Android WebView cookie jar. Outgoing requests take their
 * Cookie header only from the WebView manager. Each response header put here is written to the
 * WebView manager and then passed to the parent, which keeps its own copy in an in-memory store.
 * The list, lookup and delete helpers read only that in-memory store. Every add helper turns its
 * input into a Set-Cookie header and sends it through put, so for the shared instance both stores
 * receive it.
 */
package com.mivaro.mobile.epa.NetworkKits.net.toolbox;

import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.EpaHurlCookieStr;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.NetworkKits.net.util.CookieUtil;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此Cookie管理器是基于WebKit的，与WebKit共享Cookie
 * 如果所使用的Http库底层是基于WebKit的，可以使用此Cookie管理器
 * 如果所使用的Http库底层是基于UC的，可以使用{@link UCCookieHandlerProxy} 管理器
 */
public class CookieHandlerProxy extends CookieManager {

    private static String TAG = "CookieHandlerProxy";

    /**
     * Set only by the private constructor. Instances built through the protected constructor leave
     * it null, so get and put then defer entirely to the parent java.net.CookieManager.
     */
    private android.webkit.CookieManager mWebkitCookieManager;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile CookieHandlerProxy mInstance = null;

    /**
     * For subclasses: both arguments are ignored. A null store makes the parent create its own
     * in-memory store, and the policy is always ACCEPT_ALL.
     */
    protected CookieHandlerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        // store 必须设置为null
        super(null, CookiePolicy.ACCEPT_ALL);
    }

    private CookieHandlerProxy() {
        // store 必须设置为null
        super(null, CookiePolicy.ACCEPT_ALL);
        LogUtils.d(TAG, "CookieHandlerProxy");
        mWebkitCookieManager = android.webkit.CookieManager.getInstance();
        // setAcceptCookie acts on the process-wide WebView cookie manager, so WebViews in the app
        // also accept cookies from now on.
        mWebkitCookieManager.setAcceptCookie(true);
    }

    /**
     * The unlocked check skips locking once the instance exists. The second check inside the lock
     * stops two racing threads from both constructing one.
     */
    public static CookieHandlerProxy getInstance() {
        if (mInstance == null) {
            synchronized (CookieHandlerProxy.class) {
                if (mInstance == null) {
                    mInstance = new CookieHandlerProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * 使用Cookie管理器创建请求头部的Cookie请求字符串
     */
    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        LogUtils.d(TAG, "get start");
        // Only instances built through the protected constructor reach this branch; they get the
        // parent's lookup in its in-memory store.
        if (null == mWebkitCookieManager) {
            LogUtils.d(TAG, "get mWebkitCookieManager is null");
            return super.get(uri, requestHeaders);
        }
        // Unlike put, null arguments raise IllegalArgumentException here instead of being ignored.
        if (null == uri || null == requestHeaders) {
            LogUtils.d(TAG, "get Argument is null");
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        // Only the WebView jar is consulted, so cookies held only in the in-memory store are not
        // sent. A null return, such as on a first request to a host, leaves the map empty and no
        // Cookie header is added.
        String cookie = mWebkitCookieManager.getCookie(url);
        if (null != cookie) {
            // The WebView manager returns all matching cookies as one "NAME=VALUE; NAME2=VALUE2"
            // string, so a one-element list is enough.
            result.put("Cookie", Arrays.asList(cookie));
        }
        LogUtils.d(TAG, "get end");
        return result;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders)
            throws IOException {
        LogUtils.d(TAG, "put");
        if (null == mWebkitCookieManager) {
            LogUtils.d(TAG, "put mWebkitCookieManager is null");
            super.put(uri, responseHeaders);
            return;
        }
        // Nulls return quietly here, before the parent's put, which would reject them with
        // IllegalArgumentException.
        if (null == uri || null == responseHeaders) {
            LogUtils.d(TAG, "put Argument is null");
            return;
        }
        // Save cookies if any
        String url = uri.toString();
        // Lookup uses the map's own key matching; for a plain HashMap the key must be spelled
        // exactly "Set-Cookie", or nothing reaches the WebView jar.
        List<String> cookies = responseHeaders.get("Set-Cookie");
        if (cookies != null) {
            LogUtils.d(TAG, "put Set-Cookie:" + cookies.toString());
            for (String cookie : cookies) {
                if (null != mWebkitCookieManager) {
                    // Each header value is set on its own, against the full request URL.
                    mWebkitCookieManager.setCookie(url, cookie);
                }
            }
        }

        // Set-Cookie2 values are written with the same WebView call as ordinary Set-Cookie lines.
        cookies = responseHeaders.get("Set-Cookie2");
        if (cookies != null) {
            LogUtils.d(TAG, "put Set-Cookie2:" + cookies.toString());
            for (String cookie : cookies) {
                if (null != mWebkitCookieManager) {
                    mWebkitCookieManager.setCookie(url, cookie);
                }
            }
        }
        LogUtils.d(TAG, "put end");
        // Runs after the WebView writes, with the same headers. The parent parses them into the
        // in-memory store that getAllCookie, getCookieByUrl and the delete methods read. Under
        // ACCEPT_ALL no cookie is refused by policy.
        super.put(uri, responseHeaders);
    }

    /**
     * 获取全部的Cookie
     */
    public synchronized List<HttpCookie> getAllCookie() {
        // getCookieStore is the parent's in-memory store, not the WebView jar, so cookies that a
        // WebView received by itself are not listed.
        CookieStore cookieStore = getCookieStore();
        List<HttpCookie> cookieList = null;
        if (cookieStore != null) {
            // The default store's getCookies leaves out expired cookies.
            cookieList = cookieStore.getCookies();
        }
        // Callers always get a list, empty rather than null.
        if (cookieList == null) {
            cookieList = new ArrayList<HttpCookie>();
        }
        return cookieList;
    }

    /**
     * 获取 url 对应组的Cookie
     */
    public synchronized List<HttpCookie> getCookieByUrl(String url) {
        CookieStore cookieStore = getCookieStore();
        List<HttpCookie> cookieList = null;
        try {
            // A malformed url throws MalformedURLException, which is an IOException and is caught
            // below. toURI throws URISyntaxException for strings that URL accepts but URI rejects,
            // such as one containing a space.
            URL uri = new URL(url);
            if (cookieStore != null) {
                // CookieStore.get returns cookies stored under this URI as well as those whose
                // domain matches it.
                cookieList = cookieStore.get(uri.toURI());
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        } catch (URISyntaxException e) {
            LogUtils.logException(e);
        }

        if (cookieList == null) {
            cookieList = new ArrayList<HttpCookie>();
        }
        return cookieList;
    }

    /**
     * 删除全部Cookie存储
     */
    public synchronized void deleteAllCookie() {
        CookieStore cookieStore = getCookieStore();
        if (null != cookieStore) {
            // Clears only the in-memory store. The WebView jar, which get reads, keeps its
            // cookies.
            cookieStore.removeAll();
        }
    }

    /**
     * 删除制定url对应的Cookie
     */
    public synchronized void deleteCookieByUrl(String url) {
        CookieStore cookieStore = getCookieStore();
        URL uri = null;
        if (null != cookieStore) {
            try {
                uri = new URL(url);
                // Reuses the lookup so that exactly the cookies a read would return are removed.
                // The nested synchronized call re-enters the lock this thread already holds, so it
                // does not block.
                List<HttpCookie> cookieList = getCookieByUrl(url);
                // 如果 cookieList 长度为0，表明，对于url对应未找到合适的cookie
                if (cookieList.isEmpty()) {
                    return;
                }

                for (HttpCookie httpCookie : cookieList) {
                    // As in deleteAllCookie, the WebView jar is untouched, so later requests still
                    // send these cookies.
                    cookieStore.remove(uri.toURI(), httpCookie);
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            } catch (URISyntaxException e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Cookie 内容拼串，获得Cookie 字符串
     */
    private String getCookieString(HttpCookie httpCookie) {
        // EpaHurlCookieStr produces the Set-Cookie text that put parses back, so the two must
        // agree on format.
        EpaHurlCookieStr epaHurlCookieStr = new EpaHurlCookieStr(httpCookie);
        return epaHurlCookieStr.toCookieStr();
    }

    public synchronized void addCookie(String url, String httpCookieStr) {
        if (TextUtils.isEmpty(httpCookieStr)) {
            return;
        }
        // 日志打印
        LogUtils.d(TAG, "url: " + url + ", cookie: " + httpCookieStr);
        // The url is converted by CookieUtil, and the string is sent as a single Set-Cookie value.
        URI uri = CookieUtil.toURI(url);
        addCookie(uri, httpCookieStr);
    }

    public synchronized void addCookie(URI uri, String httpCookieStr) {
        if (TextUtils.isEmpty(httpCookieStr)) {
            return;
        }
        try {
            // 日志打印
            LogUtils.d(TAG, "uri: " + (uri != null ? uri.toString() : "") + ", cookie: " + httpCookieStr);
            // put is virtual, so a subclass's put decides which cookie jar receives the value. A
            // null uri makes put return without storing anything.
            put(uri, Collections.singletonMap("Set-Cookie", Collections.singletonList(httpCookieStr)));
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    public synchronized void addHttpCookieStrList(String url, List<String> httpCookieStrList) {
        // Unlike addHttpCookieList, an empty url is rejected here, before conversion.
        if (TextUtils.isEmpty(url) || httpCookieStrList == null || httpCookieStrList.isEmpty()) {
            return;
        }
        // 日志打印
        LogUtils.d(TAG, "url: " + url + ", cookies: " + httpCookieStrList.toString());

        URI uri = CookieUtil.toURI(url);

        addHttpCookieStrList(uri, httpCookieStrList);
    }

    public synchronized void addHttpCookieStrList(URI uri, List<String> httpCookieStrList) {
        if (httpCookieStrList == null || httpCookieStrList.isEmpty()) {
            return;
        }
        try {
            // 日志打印
            LogUtils.d(TAG, "uri: " + (uri != null ? uri.toString() : "") + ", cookies: " + httpCookieStrList.toString());
            // All strings travel as values of one Set-Cookie header, so put writes each one to the
            // WebView jar separately.
            put(uri, Collections.singletonMap("Set-Cookie", httpCookieStrList));
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    public synchronized void addCookie(String url, HttpCookie httpCookie) {
        if (httpCookie == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Serialising the cookie object lets it take the same path as string input.
        String cookieStr = getCookieString(httpCookie);

        addCookie(url, cookieStr);
    }

    public synchronized void addCookie(URI uri, HttpCookie httpCookie) {
        if (httpCookie == null) {
            return;
        }
        String cookieStr = getCookieString(httpCookie);
        addCookie(uri, cookieStr);
    }

    public synchronized void addHttpCookieList(String url, List<HttpCookie> httpCookieList) {
        if (httpCookieList == null || httpCookieList.isEmpty()) {
            return;
        }
        URI uri = CookieUtil.toURI(url);
        addHttpCookieList(uri, httpCookieList);
    }

    public synchronized void addHttpCookieList(URI uri, List<HttpCookie> httpCookieList) {
        if (httpCookieList == null || httpCookieList.isEmpty()) {
            return;
        }
        List<String> cookies = new ArrayList<String>();
        for (HttpCookie httpCookie : httpCookieList) {
            String cookieStr = getCookieString(httpCookie);

            // Drops empty results and exact duplicates; for example, three cookies of which two
            // serialise to the same text give two values. contains scans the list, so the cost
            // grows with the square of its size.
            if (!TextUtils.isEmpty(cookieStr) && !cookies.contains(cookieStr)) {
                cookies.add(cookieStr);
            }
        }

        // If filtering left nothing, the next call returns without storing.
        addHttpCookieStrList(uri, cookies);
    }

}
