package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationYuYue implements Serializable {

    private String yuYueCount;
    private String hosName;
    private String depName;
    private String docName;
    private String verifyCode;
    private String reservedDate;
    private String reservedTime;
    private String hosFlag;
    private String cancel;
    private String state;
    private String fetchTimeNew;
    private String fetchTime;
    private String charge;
    private String reserveCode;
    private String returnFlag;
    private String hosCode;
    private String depId;
    private String docId;

    public String getYuYueCount() {
        return yuYueCount;
    }

    public String getHosName() {
        return hosName;
    }

    public String getDepName() {
        return depName;
    }

    public String getDocName() {
        return docName;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getReservedDate() {
        return reservedDate;
    }

    public String getReservedTime() {
        return reservedTime;
    }

    public String getHosFlag() {
        return hosFlag;
    }

    public String getCancel() {
        return cancel;
    }

    public String getState() {
        return state;
    }

    public String getFetchTimeNew() {
        return fetchTimeNew;
    }

    public String getFetchTime() {
        return fetchTime;
    }

    public String getCharge() {
        return charge;
    }

    public String getReserveCode() {
        return reserveCode;
    }

    public String getReturnFlag() {
        return returnFlag;
    }

    public void setHosCode(String hosCode) {
        this.hosCode = hosCode;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public void setHosFlag(String hosFlag) {
        this.hosFlag = hosFlag;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setReservedDate(String reservedDate) {
        this.reservedDate = reservedDate;
    }

    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }
}
