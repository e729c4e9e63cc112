package com.garneren.lib.net;

/** A certification reply whose code is not "200"; msg is the server text or the whole reply. */
public class ApiV2Error extends ApiError {
    public ApiV2Error(String code, String msg) {
        super(code, msg);
    }
}
