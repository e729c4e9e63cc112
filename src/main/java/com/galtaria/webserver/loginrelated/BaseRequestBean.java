package com.galtaria.webserver.loginrelated;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 请求参数：HttpTask 用 Gson 把各字段转成表单参数（字段名即参数名）
 */
public class BaseRequestBean {
    @SerializedName("ACTION")
    private String action;
    @SerializedName("TOKEN")
    private String token;
    @SerializedName("SESSIONKEY")
    private String sessionKey;

    public BaseRequestBean(Context context, String action, String token, String sessionKey) {
        this.action = action;
        this.token = token;
        this.sessionKey = sessionKey;
    }

    public String getAction() {
        return action;
    }
}
