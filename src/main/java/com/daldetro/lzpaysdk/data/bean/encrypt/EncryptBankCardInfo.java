package com.daldetro.lzpaysdk.data.bean.encrypt;

public class EncryptBankCardInfo {
    public String userId;
    public String devid;
    public String token;
    public String timestamp;
    public String idNumber;
    public String mobile;
    public String userName;

    public EncryptBankCardInfo(String userId, String devid, String token, String timestamp, String idNumber, String mobile, String userName) {
        this.userId = userId;
        this.devid = devid;
        this.token = token;
        this.timestamp = timestamp;
        this.idNumber = idNumber;
        this.mobile = mobile;
        this.userName = userName;
    }
}
