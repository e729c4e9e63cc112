/*
 * Response model for the verify requests; besides code and message, it takes userInfo from the
 * responseData object.
 */
package com.mivaro.mobile.epa.logonrisk.model;

import org.json.JSONObject;

public class LRVerifyRiskModel extends LRBaseModel {
    public JSONObject userInfo;

    public LRVerifyRiskModel(){

    }

    public LRVerifyRiskModel(JSONObject result){
        super(result);
    }

    @Override
    public void setProperties(JSONObject result) throws Exception {
        super.setProperties(result);
        // optJSONObject yields null when responseData is missing or is not an object.
        userInfo = result.optJSONObject("responseData");
    }
}
