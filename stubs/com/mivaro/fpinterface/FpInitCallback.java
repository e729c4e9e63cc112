package com.mivaro.fpinterface;

/**
 * Stand-in for the maker's device-fingerprint SDK: result of an asynchronous init.
 */
public interface FpInitCallback {
    void onSuccess(DeviceFpInter deviceFpInter);

    void onFail(String msg);
}
