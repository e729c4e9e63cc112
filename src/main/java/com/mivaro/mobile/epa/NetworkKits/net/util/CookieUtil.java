/*
 * Provides a process-wide CookieStore built on a java.net.CookieManager that accepts every cookie
 * into its default in-memory store. Each operation has a URI form and a URL-string form; string
 * forms go through toURI, and cookie strings are parsed into HttpCookie by EpaHurlCookieStr. get
 * and put translate between HTTP header maps and the manager, and getCookieList flattens matching
 * cookies into one string. addList also mirrors the added cookies, as strings, to
 * EpaHttpUrlConnection.createOrUpdateCookieStore. Most methods are synchronized on the instance
 * and recreate the manager if the field is null.
 */
package com.mivaro.mobile.epa.NetworkKits.net.util;

import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.EpaHurlCookieStr;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieUtil implements CookieStore {

    /**
     * A null store argument makes CookieManager use its built-in in-memory store; ACCEPT_ALL
     * stores cookies for any domain.
     */
    private CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile CookieUtil instance = null;

    private CookieUtil() {
        //单例
    }

    public static CookieUtil getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating one.
        if (null == instance) {
            synchronized (CookieUtil.class) {
                if (null == instance) {
                    instance = new CookieUtil();
                }
            }
        }
        return instance;
    }

    /**
	 * 根据URL的请求信息，返回HTTP协议的COOKIE请求头部
	 */
    public synchronized Map<String, List<String>> get(String urlString, Map<String, List<String>> requestHeaders) throws IOException {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        // Returns null, not an empty map, for an empty URL or null headers, so callers must check
        // for null.
        if (TextUtils.isEmpty(urlString) || requestHeaders == null) {
            return null;
        }

        Map<String, List<String>> res = new HashMap<String, List<String>>();
        // URI.create sits outside any try here, so a malformed URL throws IllegalArgumentException
        // to the caller. Only the "Cookie" entry of the result is copied, and the request headers
        // passed in are not echoed back.
        Map<String, List<String>> cookieMap = mCookieManager.get(URI.create(urlString), requestHeaders);
        if(cookieMap != null && !cookieMap.isEmpty()) {
            res.put("Cookie", cookieMap.get("Cookie"));
        }
        return res;
    }
    /**
     * 将匹配该URL的cookie以";"拼接成字符串返回
     */
    public synchronized String getCookieList(String urlString) throws IOException {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        // An empty URL gives null, while a URL with no matching cookies gives "".
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
        Map<String, List<String>> cookieMap = mCookieManager.get(URI.create(urlString), requestHeaders);
        StringBuilder cookies = new StringBuilder();
        if(cookieMap != null && !cookieMap.isEmpty()) {
            for (String cookie : cookieMap.get("Cookie")) {
                // The separator goes only between entries: cookies a=1 and b=2 give "a=1;b=2",
                // with no space.
                if (cookies.length() != 0) {
                    cookies.append(";");
                }
                cookies.append(cookie);

            }
        }
        return cookies.toString();
    }
    /**
     * 重要方法 保存HTTP响应返回的SET-COOKIE头部到本地COOKIE缓存中
     */
    public synchronized void put(String urlString, Map<String, List<String>> responseHeaders) throws IOException {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        try {
            // CookieManager.put reads the Set-Cookie headers from responseHeaders. Any exception,
            // including one from a malformed URL or null headers, is logged and swallowed, so a
            // bad response never reaches the caller.
            mCookieManager.put(URI.create(urlString), responseHeaders);
        } catch (Exception e) {
            LogUtils.logException(e);
        }


    }

    /**
	 * 获取Cookie持久的Store，所有Cookie存放的地方，一个Store中包括多个Cookie，代码例见类{@link CookieManager}
	 */
    public CookieStore getCookieStore() {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        // Returns the manager's own store, so cookies added through it are not mirrored by
        // createOrUpdateCookieStore.
        return mCookieManager.getCookieStore();
    }

    /**
     * 重要方法 将 Cookie 添加到 store 里面的方法
     *
     * @param uri    可以匹配到 Cookie 的 url
     * @param cookie 待插入的 Cookie
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        // Unlike addList, a single add is stored in memory only and is not mirrored to
        // EpaHttpUrlConnection.
        mCookieManager.getCookieStore().add(uri, cookie);
    }

    /**
     * Cookie 添加到 store 的重载方法
     *
     * @param urlString String
     * @param cookie    HttpCookie
     */
    public synchronized void add(String urlString, HttpCookie cookie) {
        // An empty urlString becomes a null URI, which is passed on to the store as is.
        this.add(toURI(urlString), cookie);
    }

    /**
     * 将 Cookie 作为String添加到 store 里面的方法
     *
     * @param uri    可以匹配到 Cookie 的 url
     * @param cookie 待插入的 Cookie as String
     */
    public synchronized void add(URI uri, String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        // If EpaHurlCookieStr cannot turn the string into an HttpCookie, the value is dropped
        // without any error.
        EpaHurlCookieStr cookieObject = new EpaHurlCookieStr(cookie);
        HttpCookie cookieInstance = cookieObject.toHttpCookie();
        if (cookieInstance != null) {
            this.add(uri, cookieInstance);
        }
    }

    /**
     * Cookie以String形式添加到 store 的重载方法
     *
     * @param urlString String
     * @param cookie    HttpCookie as String
     */
    public synchronized void add(String urlString, String cookie) {
        this.add(toURI(urlString), cookie);
    }

    /**
     * 将 Cookie 的集合添加到 store 里面的方法
     *
     * @param uri     可以匹配到 Cookie 的 url
     * @param cookies 待插入的 Cookie 列表
     */
    public synchronized void addList(URI uri, List<HttpCookie> cookies) {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        // Null entries are skipped here, but the whole list, as given, is then handed on for
        // mirroring.
        if (cookies != null && !cookies.isEmpty()) {
            for (HttpCookie cookie : cookies) {
                if (cookie != null) {
                    mCookieManager.getCookieStore().add(uri, cookie);
                }
            }
        }
        //同步cookies到本地
        createOrUpdateCookieStore(uri, cookies);
    }

    /**
     * 将 Cookie 的集合添加到 store 里面的重载方法
     *
     * @param urlString String
     * @param cookies   待插入的 Cookie 的集合列表
     */
    public synchronized void addList(String urlString, List<HttpCookie> cookies) {
        this.addList(toURI(urlString), cookies);
    }

    /**
     * 同步cookies方法
     *
     * @param uri     URI
     * @param cookies List<HttpCookie>
     */
    private static synchronized void createOrUpdateCookieStore(URI uri, List<HttpCookie> cookies) {
        // A null or empty list leaves the mirrored store untouched.
        if (cookies == null || cookies.isEmpty()) {
            return;
        }

        String uriString = null;
        if (uri != null) {
            uriString = uri.toString();
        }

        List<String> cookieStrList = new ArrayList<>();
        // Locks the caller's list while iterating, so other code that synchronizes on the same
        // list cannot change it mid-loop.
        synchronized (cookies) {
            for (HttpCookie cookie : cookies) {
                EpaHurlCookieStr cookieObject = new EpaHurlCookieStr(cookie);
                String cookieStr = cookieObject.toCookieStr();
                // Empty strings are dropped, and cookies that render to the same string are sent
                // only once, so the list keeps first-seen order without repeats.
                if (!TextUtils.isEmpty(cookieStr) && !cookieStrList.contains(cookieStr)) {
                    cookieStrList.add(cookieStr);
                }
            }
        }
        // uriString is null when uri was null.
        EpaHttpUrlConnection.createOrUpdateCookieStore(cookieStrList, uriString);
    }

    /**
     * 重要方法 返回匹配到对应 uri 的 Cookie
     *
     * @param uri 可以匹配到 Cookie 的 url
     * @return uri 匹配到的 cookie 列表;uri为null时返回空列表
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        // A null URI, or a freshly recreated manager with an empty store, gives an empty list
        // rather than null.
        if (uri == null) {
            return new ArrayList<>();
        }
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            return new ArrayList<>();
    }
        return mCookieManager.getCookieStore().get(uri);
    }

    /**
     * 返回匹配到对应 uri的 Cookie 的重载方法
     *
     * @param urlString String
     * @return List<HttpCookie>
     */
    public synchronized List<HttpCookie> get(String urlString) {
        URI uri = toURI(urlString);
        return this.get(uri);
    }

    /**
     * 返回所有 Cookie
     *
     * @return 所有的 Cookie
     */
    @Override
    public List<HttpCookie> getCookies() {
        // Never returns null: an empty store gives an empty list.
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        List<HttpCookie> cookieList = mCookieManager.getCookieStore().getCookies();
        if (cookieList == null) {
            cookieList = new ArrayList<>();
        }
        return cookieList;
    }

    /**
     * 返回所有 Cookie 对应的 url 列表
     *
     * @return 所有cookie的uri清单
     */
    @Override
    public synchronized List<URI> getURIs() {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        }
        return mCookieManager.getCookieStore().getURIs();
    }

    /**
     * 移除特定的 Cookie
     *
     * @param uri    Cookie 对应的 uri
     * @param cookie 待删除的 Cookie
     * @return 是否删除成功
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            return true;
        }
        return mCookieManager.getCookieStore().remove(uri, cookie);

    }

    /**
     * 移除特定Cookie的重载方法
     *
     * @param urlString String
     * @param cookie    待删除的 Cookie
     * @return 是否删除成功
     */
    public synchronized boolean remove(String urlString, HttpCookie cookie) {
        return this.remove(toURI(urlString), cookie);
    }

    /**
     * 移除所有 Cookie
     *
     * @return 是否删除成功
     */
    @Override
    public synchronized boolean removeAll() {
        if(mCookieManager == null) {
            mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            return true;
        }
        return mCookieManager.getCookieStore().removeAll();
    }

    /**
     * 将 url 的字符串转化成 URI
     *
     * @param urlString String
     * @return URI 格式 如果入参为空则返回null
     */
    public static URI toURI(String urlString) {
        // An empty or null string gives null; otherwise URI.create throws IllegalArgumentException
        // on malformed input such as a string containing spaces.
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        return URI.create(urlString);
    }

}
