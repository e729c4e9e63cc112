package com.mivaro.mobile.epa.paypwdmanager.model;

import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

/**
 * A checked SMS code: the id the manual application carries.
 */
public class SmsVerifyResult {
    public final String responseCode;
    public final String responseMsg;
    public final String smsValidateId;

    public SmsVerifyResult(NetworkResponse2 response) {
        responseCode = response.responseCode;
        responseMsg = response.responseMsg;
        smsValidateId = response.jsonData.optString("smsValidateId");
    }
}
