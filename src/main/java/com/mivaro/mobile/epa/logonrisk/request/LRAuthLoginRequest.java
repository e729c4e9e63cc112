/*
 * Sends a login request through Volley and turns the reply into an LRVerifyNetworkBean. Each
 * instance creates a random UUID when it is built and sends it as the "uniqueFlag" header, so
 * every request can be told apart. The body is form-encoded, the timeout is 15 seconds and no
 * retry is made. When parsing, the response headers are checked first: a "passport.login.flag"
 * header produces a fixed result and the body is ignored. Otherwise the body is decoded and parsed
 * as JSON, and encoding or JSON failures become a ParseError for the error listener.
 */
package com.mivaro.mobile.epa.logonrisk.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.logonrisk.model.LRVerifyNetworkBean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录认证请求
 *
 */
public class LRAuthLoginRequest extends JsonRequest<LRVerifyNetworkBean> {

    /**
     * Default charset for request.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Content type for request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);
    /**
     * 请求体的ContentType
     */
    private String bodyType = PROTOCOL_CONTENT_TYPE;

    /**
     * Created on the first getHeaders call and kept afterwards, so later calls return the same map
     * with the flag put again.
     */
    private HashMap<String, String> headersMap;


    private String uniqueFlag;


    public LRAuthLoginRequest(int method, String url, String requestBody,
                              Response.Listener<LRVerifyNetworkBean> listener, Response.ErrorListener errorListener) {
        // JsonRequest keeps requestBody as the raw body; the GET constructor passes null, so no
        // body is sent.
        super(method, url, requestBody, listener, errorListener);
        // 设置超时
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // With zero retries, the first 15000 ms timeout fails the request and goes to the error
        // listener; the backoff multiplier never leads to another attempt.
        setRetryPolicy(retryPolicy);

        /** 用于标记每个细粒度的请求*/
        uniqueFlag = UUID.randomUUID().toString();
    }

    public LRAuthLoginRequest(String url, Response.Listener<LRVerifyNetworkBean> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, null, listener, errorListener);
    }

    public LRAuthLoginRequest(String url, String requestBody, Response.Listener<LRVerifyNetworkBean> listener, Response.ErrorListener errorListener) {
        this(Request.Method.POST, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        if(headersMap == null) {
            headersMap = new HashMap<String, String>();
        }

        // The flag is set in the constructor, so in practice the header is added on each call; an
        // empty flag would leave the map without it.
        if (!TextUtils.isEmpty(uniqueFlag)) {
            headersMap.put("uniqueFlag", uniqueFlag);
        }

        return headersMap;
    }

    @Override
    public String getBodyContentType() {
        // A null or empty bodyType falls back to the form-encoded UTF-8 type.
        if(TextUtils.isEmpty(bodyType)) {
            bodyType = PROTOCOL_CONTENT_TYPE;
        }
        return bodyType;
    }

    @Override
    public Response<LRVerifyNetworkBean> parseNetworkResponse(NetworkResponse response) {
        try {

            for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                // The key must match exactly, case included; only the presence of the header
                // matters, not its value.
                if ("passport.login.flag".equals(entry.getKey())) {
                    LogUtils.d("volley network result", "passport.login.flag");

                    HashMap<String, String> jsonStringMap = new HashMap<>();
                    jsonStringMap.put("responseCode", "5015");
                    jsonStringMap.put("responseMsg", "passport.login.flag");
                    // Builds the same JSON shape the bean reads from a normal body, so callers
                    // handle both cases alike.
                    JSONObject jsonObject = new JSONObject(jsonStringMap);

                    LRVerifyNetworkBean networkBean = new LRVerifyNetworkBean(jsonObject);
                    return Response.success(networkBean, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
            // Volley's parseCharset uses the charset from Content-Type and falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d("volley network result", jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);

            LRVerifyNetworkBean networkBean = new LRVerifyNetworkBean(jsonObject);
            return Response.success(networkBean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures are returned as ParseError rather than thrown, so Volley delivers them
            // to the error listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
