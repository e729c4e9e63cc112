package com.galtaria.webserver.loginrelated;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器应答：ERRORCODE 为 000000 表示成功
 */
public class HttpResult {
    @SerializedName("ERRORCODE")
    private String responseCode;
    @SerializedName("ERRORMSG")
    private String message;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
