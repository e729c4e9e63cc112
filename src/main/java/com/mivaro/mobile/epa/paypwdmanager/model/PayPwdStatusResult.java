package com.mivaro.mobile.epa.paypwdmanager.model;

import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

/**
 * Whether the user has a pay-password reset application under review ("1") or not ("0").
 */
public class PayPwdStatusResult {
    public final String responseCode;
    public final String responseMsg;
    public final String reviewStatus;

    public PayPwdStatusResult(NetworkResponse2 response) {
        responseCode = response.responseCode;
        responseMsg = response.responseMsg;
        reviewStatus = response.jsonData.optString("reviewStatus");
    }
}
