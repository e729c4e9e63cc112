package com.ixlavik.intelligenceportal.model.my.gongjijin;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "FundNewInfoEntity")
public class FundNewInfoEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String _user;
    @DatabaseField
    private String addr;
    @DatabaseField
    private String bindingId;
    @DatabaseField
    private String createDate;
    @DatabaseField
    private String currentBalance;
    @DatabaseField
    private String fundId;
    @DatabaseField
    private String gender;
    @DatabaseField
    private String idNumber;
    @DatabaseField
    private String iscurr;
    @DatabaseField
    private String lastPaymentDate;
    @DatabaseField
    private String password;
    @DatabaseField
    private String payment;
    @DatabaseField
    private String proportion;
    @DatabaseField
    private String returnflag;
    @DatabaseField
    private String returnMsg;
    @DatabaseField
    private String status;
    @DatabaseField
    private String userName;
    @DatabaseField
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

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBindingId(String bindingId) {
        this.bindingId = bindingId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setFundId(String fundId) {
        this.fundId = fundId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setIscurr(String iscurr) {
        this.iscurr = iscurr;
    }

    public void setLastPaymentDate(String lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public void setReturnflag(String returnflag) {
        this.returnflag = returnflag;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
