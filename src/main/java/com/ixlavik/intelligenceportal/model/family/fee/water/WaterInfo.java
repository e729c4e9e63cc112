package com.ixlavik.intelligenceportal.model.family.fee.water;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WaterInfo implements Serializable {

    private String account;
    private String waterAddr;
    private WaterFee waterFee;
    private String bindingID;
    private String orgName;
    private String orgCode;
    private String agentCode;
    private String yzfCode;
    private String yzfName;
    private String yzfCallback;

    public String getAccount() {
        return account;
    }

    public String getWaterAddr() {
        return waterAddr;
    }

    public WaterFee getWaterFee() {
        return waterFee;
    }

    public String getBindingID() {
        return bindingID;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public String getYzfCode() {
        return yzfCode;
    }

    public String getYzfName() {
        return yzfName;
    }

    public String getYzfCallback() {
        return yzfCallback;
    }
}
