/*
 * Reads only responseCode and responseMsg from a reply object; ExchangeRmdNumRequest uses it to
 * spot code "5015". Absent keys give "", while a null object leaves both fields null.
 */
package com.mivaro.mobile.epa.exchangerandomnum.data;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseStatus {

    // 错误码
    public String responseCode;

    // 错误信息
    public String responseMsg;

    public ResponseStatus(JSONObject jsonObject) {
        try {
            parse(jsonObject);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        responseCode = jsonObject.optString("responseCode");
        responseMsg = jsonObject.optString("responseMsg");
    }
}
