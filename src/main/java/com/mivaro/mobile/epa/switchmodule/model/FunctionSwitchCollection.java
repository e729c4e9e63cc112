/*
 * Parses a switch-config response whose responseData array groups switch entries under a
 * functionKey, building a map from each functionKey to a list of ModuleSwitchBean objects. The
 * constructor runs parse once, and parse passes the finished map to
 * SwitchCache.loadFunctionSwitches, so building an instance also fills the shared static cache. A
 * null JSON object leaves every field null.
 */
package com.mivaro.mobile.epa.switchmodule.model;

import com.mivaro.mobile.epa.kits.utils.GetJsonAttributeUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.switchmodule.util.SwitchCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: Function Switch Collection
 */
public class FunctionSwitchCollection {

    private String responseCode;
    private String responseMsg;
    /**
     * Null until parse runs with a non-null object; the getter returns this same map, not a copy.
     */
    Map<String, List<ModuleSwitchBean>> functionSwitches;

    public FunctionSwitchCollection(JSONObject json) {
        try {
            parse(json);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void parse(JSONObject json) throws JSONException {
        if (json == null) return;
        functionSwitches = new HashMap<String, List<ModuleSwitchBean>>();
        responseCode = json.optString("responseCode");
        responseMsg = json.optString("responseMsg");
        JSONArray responseData = GetJsonAttributeUtil.getJSONArray(json, "responseData");
        if (responseData != null) {
            String key = "";
            for (int i = 0; i < responseData.length(); i++) {
                JSONObject temp = responseData.optJSONObject(i);
                // A fresh list is made for each element, so an element that is not an object or
                // has no switch array still yields an empty list.
                List<ModuleSwitchBean> list = new ArrayList<ModuleSwitchBean>();
                if (temp != null) {
                    JSONArray dataArray = GetJsonAttributeUtil.getJSONArray(temp, "switch");
                    key = temp.optString("functionKey");
                    if (dataArray != null) {
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject data = dataArray.optJSONObject(j);
                            // A non-object entry gives a null data, which ModuleSwitchBean turns
                            // into a bean with every field null; that bean is still added.
                            list.add(new ModuleSwitchBean(data));
                        }
                    }
                }
                functionSwitches.put(key, list);
            }
            // Called even when responseData is an empty array; loadFunctionSwitches returns at
            // once for an empty map.
            SwitchCache.loadFunctionSwitches(functionSwitches);
        } else {
            LogUtils.e(ModuleSwitchCollection.class.getSimpleName(), "responseData is null");
        }
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public Map<String, List<ModuleSwitchBean>> getFunctionSwitches() {
        return functionSwitches;
    }
}
