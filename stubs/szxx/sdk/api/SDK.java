/*
 * Stand-in for the szxx e-sign SDK (vendor SDK, no registry serves it). Its start-up licence check
 * stays in force: initSDK refuses every key, so getSignData is never reached with a licence.
 * instance(JsonApi.class) gives its JSON helper.
 */
package szxx.sdk.api;

import android.content.Context;

import szxx.sdk.api.inner.JsonApi;

public final class SDK {

    private static final SDK INSTANCE = new SDK();
    private static final JsonApi JSON = new JsonApi();
    private boolean licensed;

    private SDK() {
    }

    public static SDK instance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <T> T instance(Class<T> api) {
        if (api == JsonApi.class) {
            return (T) JSON;
        }
        throw new IllegalArgumentException("no such api: " + api);
    }

    public void initSDK(Context context, String licenceKey) {
        licensed = false;
        throw new IllegalStateException("e-sign SDK licence refused");
    }

    public java.util.Map<String, Object> getSignData() {
        if (!licensed) {
            throw new IllegalStateException("e-sign SDK not licensed");
        }
        return new java.util.HashMap<String, Object>();
    }
}
