package com.mivaro.mobile.epa.paypwdmanager.model;

import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

/**
 * How the user's identity is to be proven for a manual reset: "1" by a face picture, else by ID photos.
 */
public class UserInfoQueryResult {
    public final String responseCode;
    public final String responseMsg;
    public final String verifyType;

    public UserInfoQueryResult(NetworkResponse2 response) {
        responseCode = response.responseCode;
        responseMsg = response.responseMsg;
        verifyType = response.jsonData.optString("verifyType");
    }
}
