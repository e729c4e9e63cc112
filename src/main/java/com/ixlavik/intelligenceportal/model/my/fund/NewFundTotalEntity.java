package com.ixlavik.intelligenceportal.model.my.fund;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewFundTotalEntity implements Serializable {

    private String username;
    private String idnumber;
    private String fundMoney;
    private String fundAccount;
    private String subsidyMoney;
    private String subsidyAccount;
    private String loanMoney;
    private String loanAccount;
    private String password;
    private String isFundLoad;

    public String getUsername() {
        return username;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getFundMoney() {
        return fundMoney;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public String getSubsidyMoney() {
        return subsidyMoney;
    }

    public String getSubsidyAccount() {
        return subsidyAccount;
    }

    public String getLoanMoney() {
        return loanMoney;
    }

    public String getLoanAccount() {
        return loanAccount;
    }

    public String getPassword() {
        return password;
    }

    public String getIsFundLoad() {
        return isFundLoad;
    }
}
