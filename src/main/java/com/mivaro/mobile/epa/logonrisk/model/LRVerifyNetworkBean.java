/*
 * Network bean that turns a response JSON into a result object with its response code and message.
 * When the key "encryptFalg" is present, the hex string in responseContent is AES-decrypted with
 * the shared random key from LRAuthLoginManager and parsed as the result. Otherwise the given JSON
 * is used as is. The getters map a missing code or message to an empty string.
 */
package com.mivaro.mobile.epa.logonrisk.model;

import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.symencrypt.AESEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class LRVerifyNetworkBean extends NetworkBean {

    protected String mResponseCode;

    protected String mResponseMsg;

    public JSONObject result;

    public LRVerifyNetworkBean() {
        this.result = new JSONObject();
    }

    /**
     * Here result starts null, so a null input, an empty responseContent or a failed decryption
     * all leave getResult null and both getters returning an empty string.
     */
    public LRVerifyNetworkBean(JSONObject result) {
        try {
            setProperties(result);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void setProperties(JSONObject result) throws JSONException {
        if(result != null && result.has("encryptFalg")) {
            try {
                String responseContent = result.optString("responseContent");
                if (!TextUtils.isEmpty(responseContent)) {
                    String jsonStr = AESEncrypt.decryptHex(com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager.getRandomKey(), responseContent);
                    this.result = new JSONObject(jsonStr);
                }
            }catch (Exception e) {
                // Any decryption or parse failure is rethrown as JSONException so that the
                // constructor's single catch logs it.
                throw new JSONException(e.getMessage());
            }
        }else{
            this.result = result;
        }

        if(this.result != null){
            mResponseCode = this.result.optString("responseCode");
            mResponseMsg = this.result.optString("responseMsg");
        }
    }

    public String getResponseCode() {
        if (TextUtils.isEmpty(mResponseCode)) {
            return "";
        } else {
            return mResponseCode;
        }
    }

    public String getResponseMsg() {
        if (TextUtils.isEmpty(mResponseMsg)) {
            return "";
        } else {
            return mResponseMsg;
        }
    }

    public JSONObject getResult() {
        return this.result;
    }

}
