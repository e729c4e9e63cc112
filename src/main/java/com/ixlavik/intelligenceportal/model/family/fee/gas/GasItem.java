package com.ixlavik.intelligenceportal.model.family.fee.gas;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GasItem implements Serializable {

    private String familyId;
    private String orgCode;
    private String agentCode;
    private String orgName;
    private String bandingAccount;
    private String id;
    private String bandingPassword;
    private String arrearage;
    private String delFlag;

    public String getFamilyId() {
        return familyId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getBandingAccount() {
        return bandingAccount;
    }

    public String getId() {
        return id;
    }

    public String getBandingPassword() {
        return bandingPassword;
    }

    public String getArrearage() {
        return arrearage;
    }

    public String getDelFlag() {
        return delFlag;
    }
}
