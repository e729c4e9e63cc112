package com.garneren.lib.net;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManager;
import java.security.KeyStore;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit instance every API of the SDK is made from. */
public final class NetManager {
    private static volatile Retrofit retrofit;

    private NetManager() {
    }

    public static void init(NetConfig config) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        final Map<String, String> headers = config.headers;
        if (headers != null && !headers.isEmpty()) {
            client.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                    Request.Builder b = chain.request().newBuilder();
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        b.header(h.getKey(), h.getValue());
                    }
                    return chain.proceed(b.build());
                }
            });
        }
        for (Interceptor interceptor : config.interceptors) {
            client.addInterceptor(interceptor);
        }
        if (config.sslContext != null) {
            client.sslSocketFactory(config.sslContext.getSocketFactory(), systemTrustManager());
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(config.host)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            throw new IllegalStateException("NetManager.init has not been called");
        }
        return retrofit;
    }

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            f.init((KeyStore) null);
            for (TrustManager tm : f.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("no X509TrustManager");
    }
}
