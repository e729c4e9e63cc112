/*
 * String constants for the failure codes and messages handed to the auth callback, plus the text
 * for a successfully sent SMS code.
 */
package com.mivaro.mobile.epa.logonrisk.model;

public class LRResultCode {
    // 弹窗点叉时error code定义为CANCEL
    public static final String ERROR_CANCEL = "CANCEL";
    //点叉时错误msg
    public static final String ERROR_CANCEL_MSG = "CANCEL_MSG";
    //服务器出错
    public static final String ERROR_SERVER = "SERVER_ERROR";
    //未知错误
    public static final String ERROR_UNKOWN = "UNKOWN_ERROR";
    //验证码发送量成功的提示
    public static final String MSG_CODE_GET_SUCCESS = "验证码发送成功";
}
