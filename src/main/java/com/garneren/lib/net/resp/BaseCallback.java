package com.garneren.lib.net.resp;

import com.garneren.lib.net.ApiError;
import com.garneren.lib.net.NetErrors;

import io.reactivex.functions.Consumer;

/** An Rx error consumer that reports a server error code and message, or the network error's. */
public abstract class BaseCallback implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof ApiError) {
            onFailure(((ApiError) throwable).getCode(), ((ApiError) throwable).getMsg());
        } else {
            onFailure(String.valueOf(NetErrors.code(throwable)), throwable.getMessage());
        }
    }

    public abstract void onFailure(String errorCode, String errormsg);
}
