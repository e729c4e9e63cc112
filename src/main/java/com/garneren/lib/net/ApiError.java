package com.garneren.lib.net;

/** A reply whose envelope code is not success. */
public class ApiError extends RuntimeException {
    private final String code;
    private final String msg;

    public ApiError(String code, String msg) {
        super(code + ":" + msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
