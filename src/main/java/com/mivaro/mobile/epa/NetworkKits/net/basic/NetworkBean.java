package com.mivaro.mobile.epa.NetworkKits.net.basic;

import org.json.JSONObject;

/**
 * The JSON body of an SDK server answer, with its common responseCode ("0000" is success) and
 * responseMsg.
 */
public class NetworkBean {
    public JSONObject result;
    public String responseCode;
    public String responseMsg;

    public NetworkBean() {
        this.result = new JSONObject();
    }

    public NetworkBean(JSONObject result) {
        this.result = result == null ? new JSONObject() : result;
        this.responseCode = this.result.optString("responseCode");
        this.responseMsg = this.result.optString("responseMsg");
    }

    public JSONObject getResult() {
        return result;
    }
}
