package com.daldetro.lzpaysdk.data.bean.encrypt;

public class EncryptYlCheckPasswordInfo {
    public String userId;
    public String devid;
    public String token;
    public String timestamp;
    public String mobile;
    public String userName;
    public String idNumber;
    public String password;

    public EncryptYlCheckPasswordInfo(String userId, String devid, String token, String timestamp, String mobile, String userName, String idNumber, String password) {
        this.userId = userId;
        this.devid = devid;
        this.token = token;
        this.timestamp = timestamp;
        this.mobile = mobile;
        this.userName = userName;
        this.idNumber = idNumber;
        this.password = password;
    }
}
