package com.mivaro.mobile.epa.NetworkKits.net.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.mivaro.mobile.epa.NetworkKits.net.EpaHttpUrlConnectionStack;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;

/**
 * One way of carrying a Volley request to the server (OkHttp or HttpURLConnection).
 */
public interface NetworkRequest {
    HttpResponse request(Request<?> request, Map<String, String> additionalHeaders, long startTime,
            String uniqueFlag, EpaHttpUrlConnectionStack.UrlRewriter urlRewriter,
            SSLSocketFactory sslSocketFactory) throws IOException, AuthFailureError;

    /** The name sent in the networkType header. */
    String networkType();
}
