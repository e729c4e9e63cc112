package com.ixlavik.intelligenceportal.model.my.gongjijin;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GongjijinDetailItem implements Serializable {

    private String _user;
    private String amount;
    private String balance;
    private String bizInfo;
    private String bizType;
    private String createDate;
    private String transactionDate;
    private String unit;
    private String unitAccount;
    private String ID;

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public String getBizType() {
        return bizType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitAccount() {
        return unitAccount;
    }

    public String getID() {
        return ID;
    }

    public void set_user(String _user) {
        this._user = _user;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
