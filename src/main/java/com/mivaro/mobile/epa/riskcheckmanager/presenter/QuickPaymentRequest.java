package com.mivaro.mobile.epa.riskcheckmanager.presenter;

import com.mivaro.mobile.epa.riskcheckmanager.common.RcmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which banks offer quick payment for a card type.
 */
public class QuickPaymentRequest {

    public interface QuickPaymentCallback {
        void onSuccess(NetworkResponse2 response);

        void onFailure(String errorCode, String errorMsg);
    }

    public void queryBankList(String cardType, String businessType, final QuickPaymentCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("cardType", cardType).put("businessType", businessType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.sendChecked(RcmEnvConfig.getInstance().bankListUrl, "queryBankList", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
