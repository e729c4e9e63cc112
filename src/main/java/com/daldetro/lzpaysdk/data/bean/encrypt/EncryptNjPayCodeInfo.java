package com.daldetro.lzpaysdk.data.bean.encrypt;

public class EncryptNjPayCodeInfo {
    public String userId;
    public String devid;
    public String token;
    public String timestamp;
    public String idNumber;
    public String mobile;
    public String userName;
    public String accType;
    public String brand;
    public String deviceId;
    public String accNo;

    public EncryptNjPayCodeInfo(String userId, String devid, String token, String timestamp, String idNumber, String mobile, String userName, String accType, String brand, String deviceId, String accNo) {
        this.userId = userId;
        this.devid = devid;
        this.token = token;
        this.timestamp = timestamp;
        this.idNumber = idNumber;
        this.mobile = mobile;
        this.userName = userName;
        this.accType = accType;
        this.brand = brand;
        this.deviceId = deviceId;
        this.accNo = accNo;
    }
}
