package com.mivaro.mobile.epa.riskcheckmanager.net;

import com.mivaro.mobile.epa.riskcheckmanager.common.RcmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.model.BankCheckResponse;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

/**
 * Fetches the signed bank cards the user may check with.
 */
public class BankCheckFetcher {

    public interface BankCheckCallback {
        void onSuccess(BankCheckResponse response);

        void onFail(String errorCode, String errorMsg);
    }

    public void fetchBankCheckList(final BankCheckCallback callback) {
        RcmRequest.sendChecked(RcmEnvConfig.getInstance().bankCheckListUrl, "querySignBankList", null,
                new RcmRequest.Callback() {
                    @Override
                    public void onResponse(NetworkResponse2 response) {
                        callback.onSuccess(new BankCheckResponse(response.jsonData));
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        callback.onFail(errorCode, errorMsg);
                    }
                });
    }
}
