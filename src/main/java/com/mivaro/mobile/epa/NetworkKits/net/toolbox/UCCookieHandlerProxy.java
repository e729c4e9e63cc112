/*
 * Keeps the UC WebView cookie jar, rather than the Android WebView one, in step with java.net
 * cookie handling. It is built through the parent's protected constructor, so the parent's Android
 * WebView field stays null and the parent's put falls through to the plain in-memory store. get
 * reads only the UC jar. put writes each Set-Cookie and Set-Cookie2 value to the UC jar and then
 * passes the headers to the parent, and the inherited add helpers reach the UC jar through this
 * put.
 */
package com.mivaro.mobile.epa.NetworkKits.net.toolbox;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.uc.webview.export.CookieManager;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于UC的Cookie管理器，如果所使用的Http库基于UC，则会与UC中的Cookie同步
 * 如果所使用的Http库是基于WebKit的，则可以用此{@link CookieHandlerProxy} 管理Cookie
 */
public class UCCookieHandlerProxy extends CookieHandlerProxy {
    private static String TAG = "UCCookieHandlerProxy";

    /**
     * Set once in the constructor from the UC singleton and never reassigned.
     */
    private CookieManager mUCWebkitCookieManager;

    /**
     * Separate from the parent's mInstance. A static getInstance hides rather than overrides, so
     * the class named at the call site decides which bridge is returned.
     */
    private static volatile UCCookieHandlerProxy mInstance;

    public static UCCookieHandlerProxy getInstance() {
        if (mInstance == null) {
            synchronized (UCCookieHandlerProxy.class) {
                if (mInstance == null) {
                    mInstance = new UCCookieHandlerProxy();
                }
            }
        }
        return mInstance;
    }

    private UCCookieHandlerProxy() {
        // store 必须设置为null
        super(null, CookiePolicy.ACCEPT_ALL);
        LogUtils.d(TAG, "UCCookieHandlerProxy");
        mUCWebkitCookieManager = CookieManager.getInstance();
        mUCWebkitCookieManager.setAcceptCookie(true);
    }

    /**
     * 使用Cookie管理器创建请求头部的Cookie请求字符串
     */
    @Override
    public Map<String, List<String>> get(URI uri,
                                         Map<String, List<String>> requestHeaders) throws IOException {
        LogUtils.d(TAG, "get start");
        // Null arguments raise IllegalArgumentException, as in the parent.
        if (null == uri || null == requestHeaders) {
            LogUtils.d(TAG, "get Argument is null");
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();
        LogUtils.d(TAG, "get, url:" + url);
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        String cookie = null;
        if (null != mUCWebkitCookieManager) {
            // Only the UC jar is read; cookies that super.put placed in the in-memory store are
            // not added to the request.
            cookie = mUCWebkitCookieManager.getCookie(url);
        }
        if (null != cookie) {
            result.put("Cookie", Arrays.asList(cookie));
            LogUtils.d(TAG, "get, cookie: " + cookie.toString());
        } else {
            LogUtils.d(TAG, "get, cookie is null");
        }
        LogUtils.d(TAG, "get end");
        return result;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders)
            throws IOException {
        LogUtils.d(TAG, "put start");
        if (null == uri || null == responseHeaders) {
            LogUtils.d(TAG, "put Argument is null");
            return;
        }
        // Save cookies if any
        String url = uri.toString();
        LogUtils.d(TAG, "put, url:" + url);
        List<String> cookies = responseHeaders.get("Set-Cookie");
        if (cookies != null) {
            // Acceptance is switched on again before each batch, so writes go through even if it
            // was turned off after construction.
            mUCWebkitCookieManager.setAcceptCookie(true);
            LogUtils.d(TAG, "put Set-Cookie:" + cookies.toString());
            for (String cookie : cookies) {
                if (null != mUCWebkitCookieManager) {
                    mUCWebkitCookieManager.setCookie(url, cookie);
                } else {
                    LogUtils.d(TAG, "mUCWebkitCookieManager is null");
                }
            }
        }

        cookies = responseHeaders.get("Set-Cookie2");
        if (cookies != null) {
            mUCWebkitCookieManager.setAcceptCookie(true);
            LogUtils.d(TAG, "put Set-Cookie2:" + cookies.toString());
            for (String cookie : cookies) {
                if (null != mUCWebkitCookieManager) {
                    mUCWebkitCookieManager.setCookie(url, cookie);
                } else {
                    LogUtils.d(TAG, "mUCWebkitCookieManager is null");
                }
            }
        }
        LogUtils.d(TAG, "put end");
        // The parent's put finds its Android WebView manager null and delegates to
        // java.net.CookieManager.put, so the cookies also land in the in-memory store that
        // getAllCookie and the delete helpers read.
        super.put(uri, responseHeaders);
    }
}
