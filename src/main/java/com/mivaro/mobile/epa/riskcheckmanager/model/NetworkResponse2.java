package com.mivaro.mobile.epa.riskcheckmanager.model;

import org.json.JSONObject;

/**
 * A risk-check server answer: its code, message and the whole JSON.
 */
public class NetworkResponse2 {
    public final String responseCode;
    public final String responseMsg;
    public final JSONObject jsonData;

    public NetworkResponse2(JSONObject json) {
        jsonData = json == null ? new JSONObject() : json;
        responseCode = jsonData.optString("responseCode");
        responseMsg = jsonData.optString("responseMsg");
    }
}
