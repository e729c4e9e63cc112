package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class LicenseEntity implements Serializable {

    private String userName;
    private String bandingAccount;
    private String integration;
    private String factualTime;

    public String getUserName() {
        return userName;
    }

    public String getBandingAccount() {
        return bandingAccount;
    }

    public String getIntegration() {
        return integration;
    }

    public String getFactualTime() {
        return factualTime;
    }
}
