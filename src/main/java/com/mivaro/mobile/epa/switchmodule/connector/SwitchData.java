package com.mivaro.mobile.epa.switchmodule.connector;

/**
 * A module or function switch as the switch server sends it (key, status, data, description, URL).
 */
public interface SwitchData {
    String getModuleData();

    String getModuleDesc();

    String getModuleKey();

    String getModuleStatus();

    String getModuleURL();
}
