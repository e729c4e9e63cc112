package com.mivaro.mobile.epa.riskcheckmanager.presenter;

import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.common.RcmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Has the server compare the uploaded face picture with the user's ID photo; success gives the
 * face check's validate id.
 */
public class FaceIdPresenter {

    public interface FaceIdCallback {
        void onSuccess(String faceId);

        void onFailure(String errorCode, String errorMessage);
    }

    public void checkFace(Map<String, String> urlMap, final FaceIdCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("images", new JSONObject(urlMap)).put("riskCode", RiskCheckManager.getInstance().getRiskCode());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RcmRequest.sendChecked(RcmEnvConfig.getInstance().faceCheckUrl, "validateFace", data, new RcmRequest.Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                callback.onSuccess(response.jsonData.optString("faceValidateId"));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
