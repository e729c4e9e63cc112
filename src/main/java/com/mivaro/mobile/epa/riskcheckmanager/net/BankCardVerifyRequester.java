package com.mivaro.mobile.epa.riskcheckmanager.net;

import com.mivaro.mobile.epa.riskcheckmanager.common.RcmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the ID number of the card's holder; success gives the check's result id.
 */
public class BankCardVerifyRequester {

    public interface VerifyResultCallback {
        void onSuccess(String checkResult);

        void onFail(String errorCode, String errorMsg);
    }

    public void sendVerifyRequest(String idNo, String riskCode, String deviceInfo, final VerifyResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("idNo", idNo).put("riskCode", riskCode).put("deviceInfo", deviceInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.sendChecked(RcmEnvConfig.getInstance().idNoVerifyUrl, "validateIdNo", data,
                new RcmRequest.Callback() {
                    @Override
                    public void onResponse(NetworkResponse2 response) {
                        callback.onSuccess(response.jsonData.optString("checkResult"));
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        callback.onFail(errorCode, errorMsg);
                    }
                });
    }
}
