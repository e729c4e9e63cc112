package com.mivaro.mobile.epa.NetworkKits.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET request of the SDK whose JSON answer becomes a NetworkBean. It sends the kit's cookies and
 * user agent, and keeps the cookies the server sets. Subclasses may intercept a delivery by
 * overriding either deliverResponse form; the Object form hands on to the NetworkBean form.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NetworkBeanRequest extends Request {
    private final Response.Listener<NetworkBean> listener;
    private final Map<String, String> headers = new HashMap<>();

    public NetworkBeanRequest(String url, Response.Listener<NetworkBean> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
    }

    public void setHeaders(Map<String, String> head) {
        if (head != null) {
            for (Map.Entry<String, String> e : head.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    headers.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>(headers);
        String cookie = EpaHttpUrlConnection.getCookieStoreStr(getUrl());
        if (cookie != null && !cookie.isEmpty()) {
            map.put("Cookie", cookie);
        }
        map.put("User-Agent", EpaHttpUrlConnection.getUserAgent());
        return map;
    }

    @Override
    protected Response<NetworkBean> parseNetworkResponse(NetworkResponse response) {
        List<String> cookies = new ArrayList<>();
        if (response.allHeaders != null) {
            for (Header h : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(h.getName())) {
                    cookies.add(h.getValue());
                }
            }
        }
        EpaHttpUrlConnection.createOrUpdateCookieStore(cookies, getUrl());
        try {
            String body = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new NetworkBean(new JSONObject(body)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResponse((NetworkBean) response);
    }

    protected void deliverResponse(NetworkBean response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
