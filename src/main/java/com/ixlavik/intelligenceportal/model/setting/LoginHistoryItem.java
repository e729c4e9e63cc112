package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class LoginHistoryItem implements Serializable {

    private String loginTime;
    private String deviceModel;

    public String getLoginTime() {
        return loginTime;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
