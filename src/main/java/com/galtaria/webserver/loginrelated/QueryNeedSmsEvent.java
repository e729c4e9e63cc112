package com.galtaria.webserver.loginrelated;

/**
 * 密码登录是否需要短信验证码的查询结果
 */
public class QueryNeedSmsEvent extends Event {
    private String flag;

    public QueryNeedSmsEvent(boolean success, String code, String msg) {
        super(success, code, msg);
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
