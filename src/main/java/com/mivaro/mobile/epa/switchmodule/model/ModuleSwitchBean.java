/*
 * Holds one switch entry read from JSON and exposes it through the SwitchData getters. The long
 * field names moduleStatus, moduleDesc, moduleUrl and moduleData are read first, then the short
 * keys k, d and s overwrite key, description and status when present. The setters let SwitchCache
 * set the key from a map key instead of the JSON.
 */
package com.mivaro.mobile.epa.switchmodule.model;

import com.mivaro.mobile.epa.switchmodule.connector.SwitchData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * // s: 0 不展示，1:展示   k：模块Key    d:描述
 * eg.
 * { k: A102, s: 1}
 */
public class ModuleSwitchBean implements SwitchData {

    private String moduleStatus;
    private String moduleDesc;
    private String moduleURL;
    private String moduleData;
    private String moduleKey;

    public ModuleSwitchBean(JSONObject json) {
        try {
            setProperties(json);
        } catch (JSONException e) {
        }
    }

    private void setProperties(JSONObject json) throws JSONException {
        if (json == null) return;
        // optString yields an empty string for a missing key, so these four fields start as empty
        // strings, not null, when their keys are absent.
        moduleStatus = json.optString("moduleStatus");
        moduleDesc = json.optString("moduleDesc");
        moduleURL = json.optString("moduleUrl");
        moduleData = json.optString("moduleData");
        // Only the short k key supplies the key; without it moduleKey stays null, and
        // ModuleSwitchCollection then drops the bean.
        if (json.has("k")) {
            moduleKey = json.getString("k");
        }
        if (json.has("d")) {
            moduleDesc = json.getString("d");
        }
        // Maps the compact status: s of 0 gives close, s of 1 gives open, and any other value such
        // as 2 is stored as given, replacing the moduleStatus read above.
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
        return moduleURL;
    }

    public void setModuleData(String moduleData) {
        this.moduleData = moduleData;
    }

    public void setModuleDesc(String moduleDesc) {
        this.moduleDesc = moduleDesc;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public void setModuleStatus(String moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public void setModuleURL(String moduleURL) {
        this.moduleURL = moduleURL;
    }

    @Override
    public String toString() {
        return "ModuleSwitchBean{" +
                "moduleStatus='" + moduleStatus + '\'' +
                ", moduleDesc='" + moduleDesc + '\'' +
                ", moduleURL='" + moduleURL + '\'' +
                ", moduleData='" + moduleData + '\'' +
                ", moduleKey='" + moduleKey + '\'' +
                '}';
    }
}
