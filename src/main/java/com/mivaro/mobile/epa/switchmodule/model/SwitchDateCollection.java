/*
 * Parses a response whose responseData is an object holding one switch array, turning each element
 * into a SwitchBean keyed by its module key. Unlike the other collections it does not write to
 * SwitchCache; the result is reachable only through getSwitchDates.
 */
package com.mivaro.mobile.epa.switchmodule.model;

import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.utils.GetJsonAttributeUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchDate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: Switch Date Collection
 */
public class SwitchDateCollection {

    public String responseCode;
    public String responseMsg;
    private Map<String, SwitchDate> switchDates;
    private JSONObject responseData;

    public SwitchDateCollection(JSONObject json) {
        try {
            parse(json);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void parse(JSONObject json) throws JSONException {
        if (json == null) return;
        responseCode = json.optString("responseCode");
        responseMsg = json.optString("responseMsg");
        responseData = GetJsonAttributeUtil.getJSONObject(json, "responseData");
        JSONArray array = GetJsonAttributeUtil.getJSONArray(responseData, "switch");
        // With no switch array the map stays null, and getSwitchDates then hands back a new empty
        // map.
        if (array == null) return;
        int len = array.length();
        this.switchDates = new HashMap<String, SwitchDate>();
        for (int i = 0; i < len; i++) {
            JSONObject temp = array.optJSONObject(i);
            SwitchDate swithBean = new SwitchBean(temp);
            // Beans without a k key are skipped; a repeated key keeps the later element.
            if (!TextUtils.isEmpty(swithBean.getModuleKey()))
                switchDates.put(swithBean.getModuleKey(), swithBean);
        }
    }

    /**
     * 获取SwitchDates
     */
    public Map<String, SwitchDate> getSwitchDates() {
        // Once parsed, the live map is returned, so changes by callers show in it.
        if (switchDates == null) {
            return new HashMap<String, SwitchDate>();
        }
        return switchDates;
    }
}
