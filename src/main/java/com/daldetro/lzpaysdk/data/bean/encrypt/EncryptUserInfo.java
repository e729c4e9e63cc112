/*
 * Pairs a device id with a user access token, both set at once through the constructor; these are
 * the same two values the wallet endpoints send as the devId and accessToken form fields.
 */
package com.daldetro.lzpaysdk.data.bean.encrypt;

public class EncryptUserInfo {
    public String devId;
    public String accessToken;


    public EncryptUserInfo(String devId, String accessToken) {
        this.devId = devId;
        this.accessToken = accessToken;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
