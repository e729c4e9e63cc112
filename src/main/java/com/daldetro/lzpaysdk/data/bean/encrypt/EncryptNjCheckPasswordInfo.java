package com.daldetro.lzpaysdk.data.bean.encrypt;

public class EncryptNjCheckPasswordInfo {
    public String userId;
    public String devid;
    public String token;
    public String timestamp;
    public String mobile;
    public String userName;
    public String idNumber;
    public String password;
    public String payCode;

    public EncryptNjCheckPasswordInfo(String userId, String devid, String token, String timestamp, String mobile, String userName, String idNumber, String password, String payCode) {
        this.userId = userId;
        this.devid = devid;
        this.token = token;
        this.timestamp = timestamp;
        this.mobile = mobile;
        this.userName = userName;
        this.idNumber = idNumber;
        this.password = password;
        this.payCode = payCode;
    }
}
