package com.daldetro.lzpaysdk.data.bean.encrypt;

public class EncryptYlPayCodeInfo {
    public String userId;
    public String devid;
    public String token;
    public String timestamp;
    public String mobile;
    public String userName;
    public String idNumber;
    public String accNo;
    public String accType;

    public EncryptYlPayCodeInfo(String userId, String devid, String token, String timestamp, String mobile, String userName, String idNumber, String accNo, String accType) {
        this.userId = userId;
        this.devid = devid;
        this.token = token;
        this.timestamp = timestamp;
        this.mobile = mobile;
        this.userName = userName;
        this.idNumber = idNumber;
        this.accNo = accNo;
        this.accType = accType;
    }
}
