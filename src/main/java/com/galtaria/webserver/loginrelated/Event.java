package com.galtaria.webserver.loginrelated;

/**
 * 请求结果事件：经 Handler 或 EventBus 交给界面
 */
public class Event {
    private final boolean success;
    private final String code;
    private final String msg;

    public Event(boolean success, String code, String msg) {
        this.success = success;
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
