package com.mivaro.mobile.epa.paypwdmanager.net;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.model.SmsVerifyResult;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the SMS code of a manual reset. Every server answer goes to onSuccess (the caller reads its code); only a network
 * failure goes to onFailure.
 */
public class SmsVerifyRequest {

    public interface Callback {
        void onSuccess(SmsVerifyResult result);

        void onFailure(String errorCode, String errorMsg);
    }

    public void verifySms(String phone, String smsCode, String bizCode, final Callback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mobileNo", phone).put("smsCode", smsCode).put("bizCode", bizCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.send(PpmEnvConfig.getInstance().ppmManualVerifySmsUrl, "validateNewMobileSmsCode", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(new SmsVerifyResult(response));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
