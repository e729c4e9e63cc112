package com.ixlavik.intelligenceportal.model.my.personcenter;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class UserRealInfo implements Serializable {

    private String userName;
    private String mobile;
    private String idNumber;
    private String gjjNumber;
    private String socialNumber;
    private String citizenNumber;
    private String company;
    private String gjjCompany;
    private String position;

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getGjjNumber() {
        return gjjNumber;
    }

    public String getSocialNumber() {
        return socialNumber;
    }

    public String getCitizenNumber() {
        return citizenNumber;
    }

    public String getCompany() {
        return company;
    }

    public String getGjjCompany() {
        return gjjCompany;
    }

    public String getPosition() {
        return position;
    }
}
