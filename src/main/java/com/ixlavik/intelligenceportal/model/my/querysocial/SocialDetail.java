package com.ixlavik.intelligenceportal.model.my.querysocial;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialDetail implements Serializable {

    private String accountId;
    private String username;
    private String identifier;
    private String period;
    private String pay;
    private String pay2;
    private String projectname;
    private String bok;
    private String comment;
    private String startdate;
    private String enddate;

    public String getPeriod() {
        return period;
    }

    public String getPay() {
        return pay;
    }

    public String getPay2() {
        return pay2;
    }

    public String getProjectname() {
        return projectname;
    }

    public String getBok() {
        return bok;
    }

    public String getComment() {
        return comment;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setPay2(String pay2) {
        this.pay2 = pay2;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setBok(String bok) {
        this.bok = bok;
    }
}
