package cn.zaltalor.sdk.wiiauth.authterm.entity;

/** Answer of putLdImg: retcode 0 with the image id and its signature. */
public class PutLdImgResp {
    private int retcode;
    private String encid;
    private String sig;

    public int getRetcode() {
        return retcode;
    }

    public String getEncid() {
        return encid;
    }

    public String getSig() {
        return sig;
    }
}
