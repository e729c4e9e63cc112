package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/** Common part of the auth server's replies: retCode 0 is success, retMessage says why not. */
public class BaseResp {
    private int retCode;
    private String retMessage;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }
}
