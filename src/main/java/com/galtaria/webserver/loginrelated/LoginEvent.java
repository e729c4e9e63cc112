package com.galtaria.webserver.loginrelated;

/**
 * 登录结果
 */
public class LoginEvent extends Event {
    private String productNo;
    private int loginType;
    private LoginCResult result;

    public LoginEvent(boolean success, String code, String msg) {
        super(success, code, msg);
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public LoginCResult getResult() {
        return result;
    }

    public void setResult(LoginCResult result) {
        this.result = result;
    }
}
