package com.garneren.lib.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import okhttp3.Interceptor;

/** How NetManager builds its client: host, extra headers, interceptors and TLS. */
public final class NetConfig {
    public final Context context;
    public final String host;
    public final Map<String, String> headers;
    public final boolean debug;
    public final List<Interceptor> interceptors;
    public final SSLContext sslContext;

    public NetConfig(Builder builder) {
        context = builder.context;
        host = builder.host;
        headers = builder.headers;
        debug = builder.debug;
        interceptors = builder.interceptors;
        sslContext = builder.sslContext;
    }

    public static final class Builder {
        public final Context context;
        public String host;
        public Map<String, String> headers;
        public boolean debug;
        public final List<Interceptor> interceptors = new ArrayList<>();
        public SSLContext sslContext;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
