package com.mivaro.mobile.epa.paypwdmanager.model;

import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdResultUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.RiskSessionUtil;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The set-password screen's server calls: whether the "focus" option (jot pay) is shown, the rule
 * of too simple passwords, and the submit of the new password with the risk session.
 */
public class PayPwdModel {

    public interface InitCallback {
        void onSuccess(String jotStatus);

        void onFail(String errCode, String errMsg);
    }

    public interface CheckCallback {
        void onSuccess(String pwdRegex);

        void onFail(String errCode, String errMsg);
    }

    public interface SubmitCallback {
        void onSuccess();

        void onFail(String errCode, String errMsg);
    }

    public void queryJotStatus(final InitCallback callback) {
        RcmRequest.sendChecked(PpmEnvConfig.getInstance().ppmQueryJotPayUrl, "queryJotPay", null, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(response.jsonData.optString("jotStatus"));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    public void queryPwdRule(final CheckCallback callback) {
        RcmRequest.sendChecked(PpmEnvConfig.getInstance().ppmPayPwdVerifyRuleUrl, "getSimplepwdReg", null,
                new RcmRequest.Callback() {
                    @Override
                    public void onResponse(NetworkResponse2 response) {
                        callback.onSuccess(response.jsonData.optString("simplepwdReg"));
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        callback.onFail(errorCode, errorMsg);
                    }
                });
    }

    public void setPayPwd(JSONObject sessionJson, String encodedPwd, String jotValue, final SubmitCallback callback) {
        final JSONObject data;
        try {
            data = new JSONObject(sessionJson == null ? "{}" : sessionJson.toString());
            data.put("payPwd", encodedPwd).put("jotPay", jotValue);
        } catch (JSONException e) {
            callback.onFail("", e.getMessage());
            return;
        }
        RiskSessionUtil.setSession(sessionJson == null ? "" : sessionJson.toString());
        RcmRequest.sendChecked(PpmEnvConfig.getInstance().ppmRiskUrl, "setPayPwd", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                PayPwdResultUtil.setResult(response.jsonData.toString());
                callback.onSuccess();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
