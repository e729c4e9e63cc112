package com.mivaro.mobile.epa.NetworkKits.net.network;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The network kit's one OkHttp client; its DNS lookups are timed for the Cloudytrace analytics
 * (okhttp3.a_2).
 */
public final class OKHttpClientManager {
    private static OKHttpClientManager instance;
    private final OkHttpClient client;

    private OKHttpClientManager() {
        client = new OkHttpClient.Builder()
                .dns(new okhttp3.a_2())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    public static synchronized OKHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OKHttpClientManager();
        }
        return instance;
    }

    /** The response, or null when the request could not be carried out. */
    public Response excute(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
