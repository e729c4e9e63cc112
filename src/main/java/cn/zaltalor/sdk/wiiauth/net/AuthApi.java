package cn.zaltalor.sdk.wiiauth.net;

import android.os.Handler;
import android.os.Looper;

import cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgBean;
import cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthDataResp2;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IDAuthDataBean2;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The identity-authentication server: each call posts its bean as JSON to baseUrl + its action. */
public final class AuthApi {
    /** The server's address; a setting, so a run can point it at this machine. */
    public static String baseUrl = "https://auth.example/wiiauth/";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AuthApi() {
    }

    /** The reply's retCode (0 when it has none). */
    static int retCode(String json) {
        try {
            return new org.json.JSONObject(json).optInt("retCode", 0);
        } catch (org.json.JSONException e) {
            return -1;
        }
    }

    /** Uploads the portrait with the terminal's public key. */
    public static void putLdImg(Object tag, PutLdImgBean bean, AuthCallback<PutLdImgResp> callback) {
        post(tag, "putLdImg", bean, PutLdImgResp.class, callback);
    }

    /** Submits the collected data of a mode-79 check; the reply's retCode reaches onSuccess. */
    public static void submitAuthData(Object tag, IDAuthDataBean2 bean, AuthCallback<IDAuthDataResp2> callback) {
        post(tag, "submitAuthData", bean, IDAuthDataResp2.class, callback);
    }

    static <T> void post(Object tag, String action, Object bean, final Type type, final AuthCallback<T> callback) {
        final Request request = new Request.Builder().url(baseUrl + action).tag(tag)
                .post(RequestBody.create(JSON, new Gson().toJson(bean))).build();
        callback.onBefore(request, 0);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                        callback.onAfter(0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                final String json = response.body() == null ? "" : response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code != 200) {
                            callback.onError(call, new IOException("HTTP " + code));
                        } else {
                            T parsed;
                            try {
                                parsed = new Gson().fromJson(json, type);
                            } catch (RuntimeException e) {
                                callback.onError(call, e);
                                callback.onAfter(0);
                                return;
                            }
                            callback.onSuccess(parsed, json, retCode(json));
                        }
                        callback.onAfter(0);
                    }
                });
            }
        });
    }
}
