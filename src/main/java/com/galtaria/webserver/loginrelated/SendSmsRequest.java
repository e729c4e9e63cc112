package com.galtaria.webserver.loginrelated;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 发送短信验证码
 */
public class SendSmsRequest extends BaseRequestBean {
    @SerializedName("PRODUCTNO")
    private String productNo;
    @SerializedName("TYPE")
    private String type;
    @SerializedName("LOCATION")
    private String location;

    public SendSmsRequest(Context context, String action, String token, String sessionKey) {
        super(context, action, token, sessionKey);
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
