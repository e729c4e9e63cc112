package com.mivaro.mobile.epa.paypwdmanager.net;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.model.UserInfoQueryResult;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks how the signed-in user proves his identity for a manual reset. Every server answer goes to onSuccess (the caller reads its code); only a network
 * failure goes to onFailure.
 */
public class UserInfoQueryRequest {

    public interface Callback {
        void onSuccess(UserInfoQueryResult result);

        void onFailure(String errorCode, String errorMsg);
    }

    public void query(final Callback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("scene", "resetPayPwd");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.send(PpmEnvConfig.getInstance().ppmQueryUserInfoUrl, "queryLoginUserInfo", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(new UserInfoQueryResult(response));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
