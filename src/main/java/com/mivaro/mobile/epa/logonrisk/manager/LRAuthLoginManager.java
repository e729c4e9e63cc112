/*
 * Entry point for the login-risk verification flow. authenticate stores the caller's callback in
 * static state, then either opens the verification screen with the needed extras or reports a
 * parameter error at once, depending on the verify type. Later screens and requests report back
 * through the static success, cancel, fail and openUrl methods, which forward to that stored
 * callback, so authenticate must run first. The lazily created random key is shared by request
 * encryption and response decryption elsewhere in the module.
 */
package com.mivaro.mobile.epa.logonrisk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt;
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;

import org.json.JSONObject;

public class LRAuthLoginManager {

    private static final String TAG = "LRAuthLoginManager";
    /**
     * Only one flow is tracked at a time: a second authenticate replaces this callback, and
     * success clears it.
     */
    private static com.mivaro.mobile.epa.logonrisk.LRAuthenticateProxy.AuthCallback authCallback;
    /**
     * Assigned only inside getRandomKey, so once created it lasts for the life of the process.
     */
    private static String randomKey = "";


    public static void authenticate(Context mContext, String verifyType, String ticket, String phone, String paperType, String paperNo, final com.mivaro.mobile.epa.logonrisk.LRAuthenticateProxy.AuthCallback authCallback) {
        LRAuthLoginManager.authCallback = authCallback;
        checkInputMap(mContext, verifyType, ticket, phone, paperType, paperNo);
    }

    private static void checkInputMap(Context mContext, String verifyType, String ticket, String phone, String paperType, String paperNo) {
        // The SMS branch needs both ticket and phone to be non-empty; for example, type "002" with
        // an empty phone falls through to the parameter error.
        if ("002".equals(verifyType) && !TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(phone)) {//短信验证
            Bundle bundle = new Bundle();
            bundle.putString(com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey.VERIFY_TYPE, "002");
            bundle.putString(com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey.PHONE, phone);
            bundle.putString(com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey.TICKET, ticket);
            openActivity(mContext, com.mivaro.mobile.epa.logonrisk.activity.LRRiskVerifyActivity.class, bundle);
        } else if ("001".equals(verifyType) && !TextUtils.isEmpty(paperNo)) {//身份验证
            Bundle bundle = new Bundle();
            bundle.putString(com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey.VERIFY_TYPE, "001");
            bundle.putString(com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey.PAPER_TYPE, paperType);
            bundle.putString(com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey.TICKET, paperNo);
            openActivity(mContext, com.mivaro.mobile.epa.logonrisk.activity.LRRiskVerifyActivity.class, bundle);
        } else {
            fail(com.mivaro.mobile.epa.logonrisk.model.LRResultCode.ERROR_CANCEL, "参数错误");
        }
    }

    /**
     * 页面转向
     **/
    public static void openActivity(Context mContext, Class cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context such as the application context.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public static String getRandomKey() {
        // Created on first use and not regenerated while non-empty, because the same key must
        // encrypt requests and decrypt their responses.
        if (TextUtils.isEmpty(randomKey)) randomKey = EpaEncrypt.createRandomPass();
        return randomKey;
    }

    public static void openUrl(String url) {
        if (authCallback != null) {
            authCallback.onOpenUrl(url);
        }
    }

    public static void success(JSONObject userInfo) {
        if(userInfo != null){
            ExchangeRmdNumUtil.setUserInfo(userInfo);
        }
        if (authCallback != null) {
            authCallback.onSuccess();
        }
        clean();
    }

    public static void cancel() {
        fail(com.mivaro.mobile.epa.logonrisk.model.LRResultCode.ERROR_CANCEL, com.mivaro.mobile.epa.logonrisk.model.LRResultCode.ERROR_CANCEL_MSG);
    }

    /**
     * Unlike success, this does not clear the callback.
     */
    public static void fail(String code, String msg) {
        if (authCallback != null) {
            authCallback.onFailure(code, msg);
        }
    }

    private static void clean() {
        authCallback = null;
    }

}
