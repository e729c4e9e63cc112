package com.mivaro.mobile.epa.paypwdmanager.model;

import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

public class SmsSendResult {
    public final String responseCode;
    public final String responseMsg;

    public SmsSendResult(NetworkResponse2 response) {
        responseCode = response.responseCode;
        responseMsg = response.responseMsg;
    }
}
