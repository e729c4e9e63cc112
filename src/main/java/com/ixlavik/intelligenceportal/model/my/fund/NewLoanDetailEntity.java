package com.ixlavik.intelligenceportal.model.my.fund;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewLoanDetailEntity implements Serializable {

    private String businessDate;
    private String businessInfo;
    private String businessPer;
    private String lenderMoney;
    private String curBalance;

    public String getBusinessDate() {
        return businessDate;
    }

    public String getBusinessInfo() {
        return businessInfo;
    }

    public String getBusinessPer() {
        return businessPer;
    }

    public String getLenderMoney() {
        return lenderMoney;
    }

    public String getCurBalance() {
        return curBalance;
    }
}
