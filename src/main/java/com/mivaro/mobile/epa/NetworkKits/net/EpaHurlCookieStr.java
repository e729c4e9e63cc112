package com.mivaro.mobile.epa.NetworkKits.net;

import android.text.TextUtils;

import java.net.HttpCookie;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie2;

/**
 * One cookie as the network kit moves it between a Set-Cookie header string, java.net.HttpCookie
 * (URLConnection cookie handler) and the Apache cookie store that Volley requests read.
 */
public class EpaHurlCookieStr {
    private HttpCookie cookie;

    public EpaHurlCookieStr(String setCookie) {
        if (!TextUtils.isEmpty(setCookie)) {
            try {
                List<HttpCookie> list = HttpCookie.parse(setCookie);
                if (!list.isEmpty()) {
                    cookie = list.get(0);
                }
            } catch (IllegalArgumentException e) {
                cookie = null;
            }
        }
    }

    public EpaHurlCookieStr(HttpCookie httpCookie) {
        cookie = httpCookie;
    }

    public HttpCookie toHttpCookie() {
        return cookie;
    }

    public BasicClientCookie2 toCookie() {
        if (cookie == null) {
            return null;
        }
        BasicClientCookie2 c = new BasicClientCookie2(cookie.getName(), cookie.getValue());
        c.setDomain(cookie.getDomain());
        c.setPath(TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath());
        c.setSecure(cookie.getSecure());
        c.setVersion(cookie.getVersion());
        if (cookie.getMaxAge() >= 0) {
            c.setExpiryDate(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L));
        }
        if (cookie.isHttpOnly()) {
            c.setAttribute("HttpOnly", "true");
        }
        return c;
    }

    public String toCookieStr() {
        if (cookie == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue());
        if (!TextUtils.isEmpty(cookie.getDomain())) sb.append("; Domain=").append(cookie.getDomain());
        if (!TextUtils.isEmpty(cookie.getPath())) sb.append("; Path=").append(cookie.getPath());
        if (cookie.getMaxAge() >= 0) sb.append("; Max-Age=").append(cookie.getMaxAge());
        if (cookie.getSecure()) sb.append("; Secure");
        if (cookie.isHttpOnly()) sb.append("; HttpOnly");
        return sb.toString();
    }
}
