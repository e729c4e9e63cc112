package com.mivaro.mobile.epa.switchmodule.connector;

/**
 * A dated module switch of the older switch query (key, status, data, description, URL).
 */
public interface SwitchDate {
    String getModuleData();

    String getModuleDesc();

    String getModuleKey();

    String getModuleStatus();

    String getModuleURL();
}
