package com.mivaro.mobile.epa.paypwdmanager.b;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.model.PayPwdStatusResult;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

/**
 * Asks whether the user has a pay-password reset application under review. Every server answer
 * goes to onSuccess (the caller reads its code); only a network failure goes to onFail.
 */
public class PayPwdSetRepository {

    public interface SetPayPwdCallback {
        void onSuccess(PayPwdStatusResult result);

        void onFail(String errorCode, String errorMsg);
    }

    public void queryPayPwdStatus(final SetPayPwdCallback callback) {
        RcmRequest.send(PpmEnvConfig.getInstance().ppmPwdApplyStatusUrl, "getPwdApplyStatus", null,
                new RcmRequest.Callback() {
                    @Override
                    public void onResponse(NetworkResponse2 response) {
                        callback.onSuccess(new PayPwdStatusResult(response));
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        callback.onFail(errorCode, errorMsg);
                    }
                });
    }
}
