package com.ixlavik.intelligenceportal.model.my.gongjijin;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "GongjijinDetailItem")
public class GongjijinDetailItem implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String _user;
    @DatabaseField
    private String amount;
    @DatabaseField
    private String balance;
    @DatabaseField
    private String bizInfo;
    @DatabaseField
    private String bizType;
    @DatabaseField
    private String createDate;
    @DatabaseField
    private String transactionDate;
    @DatabaseField
    private String unit;
    @DatabaseField
    private String unitAccount;
    @DatabaseField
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

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBizInfo(String bizInfo) {
        this.bizInfo = bizInfo;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitAccount(String unitAccount) {
        this.unitAccount = unitAccount;
    }
}
