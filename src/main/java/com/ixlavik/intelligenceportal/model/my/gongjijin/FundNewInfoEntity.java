package com.ixlavik.intelligenceportal.model.my.gongjijin;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FundNewInfoEntity implements Serializable {

    private String _user;
    private String addr;
    private String bindingId;
    private String createDate;
    private String currentBalance;
    private String fundId;
    private String gender;
    private String idNumber;
    private String iscurr;
    private String lastPaymentDate;
    private String password;
    private String payment;
    private String proportion;
    private String returnflag;
    private String returnMsg;
    private String status;
    private String userName;
    private String ID;
    private List<GongjijinDetailItem> fundList;

    public String getAddr() {
        return addr;
    }

    public String getBindingId() {
        return bindingId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getFundId() {
        return fundId;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getIscurr() {
        return iscurr;
    }

    public String getLastPaymentDate() {
        return lastPaymentDate;
    }

    public String getPassword() {
        return password;
    }

    public String getPayment() {
        return payment;
    }

    public String getProportion() {
        return proportion;
    }

    public String getReturnflag() {
        return returnflag;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getID() {
        return ID;
    }

    public List<GongjijinDetailItem> getFundList() {
        return fundList;
    }

    public void set_user(String _user) {
        this._user = _user;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
