/*
 * Parses a response whose responseData array holds objects, each with a switch array, and flattens
 * every switch entry into one map from module key to ModuleSwitchBean. Null elements, elements
 * without a switch array and beans with an empty key are skipped. The map is then merged into
 * SwitchCache through addModuleSwitches, so constructing an instance updates the shared cache; the
 * map itself has no getter.
 */
package com.mivaro.mobile.epa.switchmodule.model;

import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.utils.GetJsonAttributeUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.switchmodule.util.SwitchCache;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: Module Switch Collection
 */
public class ModuleSwitchCollection {

    private String responseCode;
    private String responseMsg;
    private JSONArray responseData;
    private Map<String, SwitchData> switchMap;

    public ModuleSwitchCollection(JSONObject json) {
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
        responseData = GetJsonAttributeUtil.getJSONArray(json, "responseData");
        if (responseData != null) {
            // Created only when responseData exists; otherwise it stays null and nothing reaches
            // the cache.
            switchMap = new HashMap<String, SwitchData>();
            for (int i = 0; i < responseData.length(); i++) {
                JSONObject temp = responseData.optJSONObject(i);
                if (temp == null) {
                    continue;
                }
                JSONArray dataArray = GetJsonAttributeUtil.getJSONArray(temp, "switch");
                if (dataArray == null) {
                    continue;
                }
                ModuleSwitchBean bean;
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject data = dataArray.optJSONObject(j);
                    bean = new ModuleSwitchBean(data);
                    // A repeated key across elements keeps the later bean, since put replaces the
                    // earlier one.
                    if (!TextUtils.isEmpty(bean.getModuleKey()))
                        switchMap.put(bean.getModuleKey(), bean);
                }
            }
            // An empty map, for example when no entry had a k key, is ignored by
            // addModuleSwitches.
            SwitchCache.addModuleSwitches(switchMap);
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

    public JSONArray getResponseData() {
        return responseData;
    }

}
