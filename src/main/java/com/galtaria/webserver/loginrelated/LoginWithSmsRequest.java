package com.galtaria.webserver.loginrelated;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 短信验证码登录
 */
public class LoginWithSmsRequest extends BaseRequestBean {
    @SerializedName("CHANNELID")
    private String channelId;
    @SerializedName("TYPE")
    private String type;
    @SerializedName("PRODUCTNO")
    private String productNo;
    @SerializedName("SMSCODE")
    private String smsCode;
    @SerializedName("VERIFYCODE")
    private String verifyCode;
    @SerializedName("VERIFYTIMESTAMP")
    private String verifyTimeStamp;

    public LoginWithSmsRequest(Context context, String action, String token, String sessionKey) {
        super(context, action, token, sessionKey);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setVerifyTimeStamp(String verifyTimeStamp) {
        this.verifyTimeStamp = verifyTimeStamp;
    }
}
