/*
 * Result codes sent in the "code" field of callback JSON: 0 success, -1 failure, -999 cancel.
 */
package com.pingan.nanjingcert.open;

/**
 * 接口返回的响应码
 */
public enum RespCode {
    /**
     * 人脸认证成功
     */
    SUCCESS(0),

    /**
     * 人脸认证失败 网络异常等问题
     */
    FAIL(-1),

    /**
     * 取消人脸识别
     */
    CANCEL(-999);

    private int mCode;

    RespCode(int code) {
        mCode = code;
    }

    public final int getCode() {
        return mCode;
    }
}
