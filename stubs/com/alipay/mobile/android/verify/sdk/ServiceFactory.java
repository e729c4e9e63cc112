/*
 * Stand-in for the Alipay identity-verification SDK's ServiceFactory. There is no Alipay app or
 * verification service here: every verification ends not verified (resultStatus 6001, cancelled).
 */
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    public static ServiceFactory build() {
        return new ServiceFactory();
    }

    public void startService(Activity activity, JSONObject request, ICallback callback) {
        Map<String, String> response = new HashMap<>();
        response.put("resultStatus", "6001");
        response.put("result", "");
        callback.onResponse(response);
    }
}
