package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationMemberEntity implements Serializable {

    private String yuyueAccount;
    private String password;
    private String name;
    private String iscurr;
    private String idnumber;
    private String phone;
    private String djzNum;

    public String getYuyueAccount() {
        return yuyueAccount;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getIscurr() {
        return iscurr;
    }

    public void setIscurr(String iscurr) {
        this.iscurr = iscurr;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getDjzNum() {
        return djzNum;
    }

    public void setYuyueAccount(String yuyueAccount) {
        this.yuyueAccount = yuyueAccount;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
