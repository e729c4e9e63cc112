package com.mivaro.mobile.epa.paypwdmanager.net;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.model.RiskCheckList;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the risk engine which checks setting or resetting the pay password needs.
 */
public class RiskCheckRepository {

    public interface RiskCheckCallback {
        void onSuccess(RiskCheckList result);

        void onFail(String errorCode, String errorMsg);
    }

    public void querySetPwdRiskList(RiskCheckCallback callback) {
        query("set", callback);
    }

    public void queryResetPwdRiskList(RiskCheckCallback callback) {
        query("reset", callback);
    }

    private void query(String scene, final RiskCheckCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("scene", scene);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.sendChecked(PpmEnvConfig.getInstance().ppmRiskUrl, "queryRiskList", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(new RiskCheckList(response.jsonData));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
