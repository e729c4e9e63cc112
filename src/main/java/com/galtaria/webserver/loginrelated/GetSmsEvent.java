package com.galtaria.webserver.loginrelated;

/**
 * 短信验证码发送结果
 */
public class GetSmsEvent extends Event {

    public GetSmsEvent(boolean success, String code, String msg) {
        super(success, code, msg);
    }
}
