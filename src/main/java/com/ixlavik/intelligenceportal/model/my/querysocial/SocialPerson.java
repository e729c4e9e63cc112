package com.ixlavik.intelligenceportal.model.my.querysocial;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialPerson implements Serializable {

    private String reqTime;
    private String username;
    private String accountId;
    private String identifier;
    private String monthJnList;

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

    public String getMonthJnList() {
        return monthJnList;
    }
}
