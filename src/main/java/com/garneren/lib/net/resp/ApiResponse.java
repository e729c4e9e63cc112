package com.garneren.lib.net.resp;

import com.google.gson.annotations.SerializedName;

/** The server's envelope: code "200" carries data, any other code an error message. */
public class ApiResponse<T> {
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;
}
