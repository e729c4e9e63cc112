package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PeccancyEntity implements Serializable {

    private String caremaid;
    private String carnum;
    private String peccancyDate;
    private String locate;
    private String picnum;
    private String doc;
    private String action;
    private String fine;
    private boolean checkeAble;
    private boolean checked;
    private String feeFlag;
    private String feeFlagMsg;
    private String brokeScore;
    private String feeTime;
    private String dLicenseId;

    public String getCaremaid() {
        return caremaid;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getPeccancyDate() {
        return peccancyDate;
    }

    public String getLocate() {
        return locate;
    }

    public String getPicnum() {
        return picnum;
    }

    public String getDoc() {
        return doc;
    }

    public String getAction() {
        return action;
    }

    public String getFine() {
        return fine;
    }

    public boolean isCheckeAble() {
        return checkeAble;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getFeeFlag() {
        return feeFlag;
    }

    public String getFeeFlagMsg() {
        return feeFlagMsg;
    }

    public String getBrokeScore() {
        return brokeScore;
    }

    public String getFeeTime() {
        return feeTime;
    }

    public String getdLicenseId() {
        return dLicenseId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
