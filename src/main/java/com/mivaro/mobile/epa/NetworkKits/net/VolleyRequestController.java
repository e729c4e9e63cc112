package com.mivaro.mobile.epa.NetworkKits.net;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig;
import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;

import org.apache.http.client.CookieStore;

/**
 * The one Volley queue of the SDK, and the cookie store its requests share. When
 * NetkitConfig names a server base ("http://host:port"), every request goes to it instead of the
 * scheme and host in its URL.
 */
public class VolleyRequestController {
    private static final VolleyRequestController INSTANCE = new VolleyRequestController();
    private RequestQueue requestQueue;

    public static VolleyRequestController getInstance() {
        return INSTANCE;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(NetKitApplication.getContext(),
                    new HurlStack(VolleyRequestController::rewrite));
        }
        return requestQueue;
    }

    static String rewrite(String url) {
        String base = NetkitConfig.getConfigNetwork().getServerBase();
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        return path < 0 ? base : base + url.substring(path);
    }

    public CookieStore getCookieStore() {
        return EpaHttpUrlConnection.getCookieStore();
    }

    public void addToRequestQueue(Request<?> request) {
        addToRequestQueue(request, null, true);
    }

    public void addToRequestQueue(Request<?> request, String tag, boolean shouldCache) {
        request.setTag(TextUtils.isEmpty(tag) ? "VolleyRequestController" : tag);
        request.setShouldCache(shouldCache);
        getRequestQueue().add(request);
    }

    public void addToRequestQueueWithoutCache(Request<?> request, String tag) {
        addToRequestQueue(request, tag, false);
    }

    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
