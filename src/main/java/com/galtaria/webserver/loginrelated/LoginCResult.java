package com.galtaria.webserver.loginrelated;

import com.google.gson.annotations.SerializedName;

/**
 * 登录应答
 */
public class LoginCResult extends HttpResult {
    @SerializedName("PRODUCTNO")
    private String productNo;
    @SerializedName("LOGINTOKEN")
    private String loginToken;
    @SerializedName("LOCATION")
    private String location;
    @SerializedName("KID")
    private String kid;
    @SerializedName("KEYMOD")
    private String keyMod;
    @SerializedName("PUBLICKEY")
    private String publicKey;
    @SerializedName("LASTLOGIN")
    private String lastLogin;
    @SerializedName("REALNAMESTATUS")
    private String realNameStatus;
    @SerializedName("SESSIONKEY")
    private String sessionKey;
    @SerializedName("ACCOUNTSTATUS")
    private String accountStatus;
    @SerializedName("ISSYSTEMSENDPWD")
    private String isSystemSendPwd;
    @SerializedName("LOGINFAILNUM")
    private String loginfailnum;
    @SerializedName("VERIFYNUM")
    private String verifyNum;

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getKeyMod() {
        return keyMod;
    }

    public void setKeyMod(String keyMod) {
        this.keyMod = keyMod;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getIsSystemSendPwd() {
        return isSystemSendPwd;
    }

    public void setIsSystemSendPwd(String isSystemSendPwd) {
        this.isSystemSendPwd = isSystemSendPwd;
    }

    public String getLoginfailnum() {
        return loginfailnum;
    }

    public void setLoginfailnum(String loginfailnum) {
        this.loginfailnum = loginfailnum;
    }

    public String getVerifyNum() {
        return verifyNum;
    }

    public void setVerifyNum(String verifyNum) {
        this.verifyNum = verifyNum;
    }
}
