/*
 * Stand-in for the dzqz e-seal contract SDK (vendor SDK, no registry serves it). Its licence check
 * stays in force: init refuses, and a contract asked for without a licence answers with a refusal.
 */
package dzqz.api;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

import szxx.sdk.api.OnDoListener;

public final class DzqzApi {

    private static final DzqzApi INSTANCE = new DzqzApi();

    private DzqzApi() {
    }

    public static DzqzApi instance() {
        return INSTANCE;
    }

    public void init(Context context, String sdkKey, String appId, String channel, boolean debug) {
        throw new IllegalStateException("e-seal SDK licence refused");
    }

    public void contracGeneration(Activity activity, Map<String, Object> proDic, Map<String, Object> sealUserInfo,
            Map<String, Object> signLocation, JSONArray contractFields, String signCert, String signData,
            OnDoListener listener) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("code", "-1");
        result.put("msg", "e-seal SDK not licensed");
        listener.doListener(result);
    }
}
