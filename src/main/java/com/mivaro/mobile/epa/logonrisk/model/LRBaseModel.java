/*
 * Base response model: the JSON constructor fills responseCode and responseMsg through the
 * overridable setProperties, which subclasses extend to read extra fields, and isSuccess treats
 * only code "0000" as success.
 */
package com.mivaro.mobile.epa.logonrisk.model;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import org.json.JSONObject;

public class LRBaseModel {
    protected String responseCode;
    protected String responseMsg;

    public LRBaseModel(){

    }

    /**
     * A null result throws inside setProperties; the exception is logged, both fields stay null
     * and isSuccess returns false.
     */
    public LRBaseModel (JSONObject result){
        try {
            setProperties(result);
        }catch (Exception e){
            LogUtils.e(LRBaseModel.class, e);
        }
    }

    public void setProperties(JSONObject result) throws Exception{
        responseCode = result.optString("responseCode");
        responseMsg = result.optString("responseMsg");
    }

    public boolean isSuccess(){
        return "0000".equals(responseCode);
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
