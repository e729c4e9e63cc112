package com.mivaro.mobile.epa.paypwdmanager.net;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.model.SmsSendResult;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an SMS code to the number the user gives for a manual reset. Every server answer goes to onSuccess (the caller reads its code); only a network
 * failure goes to onFailure.
 */
public class SmsSendRequest {

    public interface Callback {
        void onSuccess(SmsSendResult result);

        void onFailure(String errorCode, String errorMsg);
    }

    public void sendSms(String phone, String bizCode, final Callback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mobileNo", phone).put("bizCode", bizCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.send(PpmEnvConfig.getInstance().ppmManualVerifySmsUrl, "sendNewMobileSmsCode", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(new SmsSendResult(response));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
