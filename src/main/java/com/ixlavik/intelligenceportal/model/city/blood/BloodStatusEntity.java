package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodStatusEntity implements Serializable {

    private String bloodA;
    private String AStatus;
    private String bloodB;
    private String BStatus;
    private String bloodO;
    private String OStatus;
    private String bloodAB;
    private String ABStatus;
    private String bloodMessage;
    private String bloodNote;

    public String getBloodA() {
        return bloodA;
    }

    public String getAStatus() {
        return AStatus;
    }

    public String getBloodB() {
        return bloodB;
    }

    public String getBStatus() {
        return BStatus;
    }

    public String getBloodO() {
        return bloodO;
    }

    public String getOStatus() {
        return OStatus;
    }

    public String getBloodAB() {
        return bloodAB;
    }

    public String getABStatus() {
        return ABStatus;
    }

    public String getBloodMessage() {
        return bloodMessage;
    }

    public String getBloodNote() {
        return bloodNote;
    }
}
