package com.garneren.lib.net.resp;

import com.google.gson.annotations.SerializedName;

/** The certification server's envelope: code "200" carries data. */
public class ResponseV2<T> {
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;
}
