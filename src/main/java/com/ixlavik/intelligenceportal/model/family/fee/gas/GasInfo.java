package com.ixlavik.intelligenceportal.model.family.fee.gas;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GasInfo implements Serializable {

    private String gasAccount;
    private String agentCode;
    private String orgCode;
    private String readingTime;
    private String currentCount;
    private String gasMoney;
    private String penalty;
    private String payDate;
    private String payPlace;
    private String gasTotal;
    private String gasStatus;

    public String getGasAccount() {
        return gasAccount;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getReadingTime() {
        return readingTime;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public String getGasMoney() {
        return gasMoney;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getPayPlace() {
        return payPlace;
    }

    public String getGasTotal() {
        return gasTotal;
    }

    public String getGasStatus() {
        return gasStatus;
    }
}
