package cn.zaltalor.sdk.wiiauth.net.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Answer of an AuthApi call, on the main thread: onBefore, then onSuccess (the parsed reply, its
 * raw JSON and its retCode) or onError, then onAfter.
 */
public abstract class AuthCallback<T> {
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract void onSuccess(T response, String json, int code);

    public abstract void onError(Call call, Exception e);
}
