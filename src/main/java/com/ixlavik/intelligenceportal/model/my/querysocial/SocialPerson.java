package com.ixlavik.intelligenceportal.model.my.querysocial;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialPerson implements Serializable {

    private String reqTime;
    private String username;
    private String accountId;
    private String identifier;
    private List<MonthJnItem> monthJnList;

    public String getReqTime() {
        return reqTime;
    }

    public String getUsername() {
        return username;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<MonthJnItem> getMonthJnList() {
        return monthJnList;
    }
}
