package com.garneren.lib.net;

/** Makes the Retrofit API interfaces of the SDK. */
public final class ApiFactory {
    private ApiFactory() {
    }

    public static <T> T createApi(Class<T> api) {
        return NetManager.getRetrofit().create(api);
    }
}
