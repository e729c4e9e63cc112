package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FundBalanceEntity implements Serializable {

    private String fundBalance;
    private String fundBind;

    public String getFundBalance() {
        return fundBalance;
    }

    public String getFundBind() {
        return fundBind;
    }
}
