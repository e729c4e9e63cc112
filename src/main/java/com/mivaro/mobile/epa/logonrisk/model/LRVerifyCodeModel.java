/*
 * Response model for the SMS-code request: the overridden setProperties, run from the base
 * constructor, also reads ticket, which has no initializer and so keeps that value.
 */
package com.mivaro.mobile.epa.logonrisk.model;

import org.json.JSONObject;

public class LRVerifyCodeModel extends LRBaseModel{
    public String ticket;

    public LRVerifyCodeModel(){

    }

    public LRVerifyCodeModel(JSONObject result){
        super(result);
    }

    @Override
    public void setProperties(JSONObject result) throws Exception {
        super.setProperties(result);
        ticket = result.optString("ticket");
    }
}
