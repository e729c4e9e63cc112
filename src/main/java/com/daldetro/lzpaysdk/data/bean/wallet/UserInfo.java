package com.daldetro.lzpaysdk.data.bean.wallet;

public class UserInfo {
    public String userId;
    public String mobile;
    public String idNumber;
    public String devid;
    public String timestamp;
    public String userName;
    public String token;
}
