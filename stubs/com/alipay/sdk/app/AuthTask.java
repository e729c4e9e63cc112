/*
 * Stand-in for the Alipay SDK's account-authorisation AuthTask. There is no Alipay app here: every
 * authorisation ends unauthorised (resultStatus 6001, cancelled, no auth code).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未授权");
        result.put("result", "");
        return result;
    }
}
