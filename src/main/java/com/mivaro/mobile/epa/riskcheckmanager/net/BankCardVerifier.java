package com.mivaro.mobile.epa.riskcheckmanager.net;

import com.mivaro.mobile.epa.riskcheckmanager.common.RcmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the typed card number against the signed card; success gives the card's validate id.
 */
public class BankCardVerifier {

    public interface VerifierCallback {
        void onSuccess(String validateId);

        void onFail(String errorCode, String errorMsg);
    }

    public void verify(String cardNo, String riskCode, final VerifierCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("cardNo", cardNo).put("riskCode", riskCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.sendChecked(RcmEnvConfig.getInstance().bankCardVerifyUrl, "validateSignBankCard", data,
                new RcmRequest.Callback() {
                    @Override
                    public void onResponse(NetworkResponse2 response) {
                        callback.onSuccess(response.jsonData.optString("validateId"));
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        callback.onFail(errorCode, errorMsg);
                    }
                });
    }
}
