/*
 * Base SingleObserver for certification calls that ignores subscribe and success and reduces any
 * error to one message string handed to onFailure, which subclasses override.
 */
package com.garneren.lib.userbase.user.cert.observer;

import com.garneren.lib.net.ApiError;
import com.garneren.lib.net.ApiV2Error;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public abstract class CertErrorObserver<T> implements SingleObserver<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(T value) {

    }

    @Override
    public void onError(Throwable e) {
        // Each known error type yields its getMsg text; any other throwable falls back to
        // getMessage, which can be null.
        if (e instanceof ApiV2Error) {
            onFailure(((ApiV2Error) e).getMsg());
        } else if (e instanceof ApiError) {
            onFailure(((ApiError) e).getMsg());
        } else {
            onFailure(e.getMessage());
        }
    }

    /**
     * @param errorMsg 错误信息
     */
    public void onFailure(String errorMsg) {
    }

}
