/*
 * Parses one switch entry from JSON into the SwitchDate getters, with the same reading rules as
 * ModuleSwitchBean: long names first, then the short keys k, d and s take over key, description
 * and status. SwitchDateCollection builds it from a switch array element, and
 * SwitchCache.loadSwitchDates builds it from a map value and then sets the key from the map key.
 */
package com.mivaro.mobile.epa.switchmodule.model;

import com.mivaro.mobile.epa.switchmodule.connector.SwitchDate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 * "moduleKey":{
 * 	"moduleStatus":"open/close",
 * 	"moduleDesc":"描述",
 * 	"moduleUrl":"跳转具体内容",
 * 	"moduleData":"json格式内容"
 * },
 * "moduleKey":{
 * 	"moduleStatus":"open/close",
 * 	"moduleDesc":"描述",
 * 	"moduleUrl":"跳转具体内容",
 * 	"moduleData":"json格式内容"
 * }
 * }
 */
public class SwitchBean implements SwitchDate {

    private String moduleKey;
    private String moduleDesc;//描述
    private String moduleUrl;//跳转地址
    private String moduleData;//模块对应数据
    private String moduleStatus;//是否开启

    public SwitchBean(JSONObject json) {
        try {
            setProperties(json);
        } catch (JSONException e) {
        }
    }

    private void setProperties(JSONObject json) throws JSONException {
        if (json == null) return;
        moduleStatus = json.optString("moduleStatus");
        moduleDesc = json.optString("moduleDesc");
        moduleUrl = json.optString("moduleUrl");
        moduleData = json.optString("moduleData");
        // When the bean comes from SwitchCache.loadSwitchDates, setModuleKey later replaces this
        // value with the map key.
        if (json.has("k")) {
            moduleKey = json.getString("k");
        }
        if (json.has("d")) {
            moduleDesc = json.getString("d");
        }
        // Example: s of 0 stores close, s of 1 stores open, and s of yes stays yes; a present s
        // always wins over moduleStatus.
        if (json.has("s")) {
            String status = json.getString("s");
            if ("0".equals(status)) {
                moduleStatus = "close";
            } else if ("1".equals(status)) {
                moduleStatus = "open";
            } else {
                moduleStatus = status;
            }
        }
    }

    @Override
    public String getModuleData() {
        return moduleData;
    }

    @Override
    public String getModuleDesc() {
        return moduleDesc;
    }

    @Override
    public String getModuleKey() {
        return moduleKey;
    }

    @Override
    public String getModuleStatus() {
        return moduleStatus;
    }

    @Override
    public String getModuleURL() {
        return moduleUrl;
    }

    @Override
    public String toString() {
        return "SwitchBean{" +
                "moduleStatus='" + moduleStatus + '\'' +
                ", moduleDesc='" + moduleDesc + '\'' +
                ", moduleURL='" + moduleUrl + '\'' +
                ", moduleData='" + moduleData + '\'' +
                ", moduleKey='" + moduleKey + '\'' +
                '}';
    }

    /**
     * The only setter; SwitchCache uses it to key a bean by its map key.
     */
    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }
}
