package com.galtaria.webserver.loginrelated;

/**
 * 当前登录账户
 */
public class AccountInfo {
    private int loginType;
    private String productNo;
    private String realNameStatue;
    private boolean open;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getRealNameStatue() {
        return realNameStatue;
    }

    public void setRealNameStatue(String realNameStatue) {
        this.realNameStatue = realNameStatue;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
