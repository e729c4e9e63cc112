package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/** Answer of the authentication submit: retCode (0 passed) and resStr, the text to show. */
public class IDAuthDataResp2 extends BaseResp {
    private String resStr;

    public String getResStr() {
        return resStr;
    }
}
