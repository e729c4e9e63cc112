package com.ixlavik.intelligenceportal.model.my.fund;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewFundEntity implements Serializable {

    private String transactionDate;
    private String bizInfo;
    private String amount;
    private String balance;

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }
}
