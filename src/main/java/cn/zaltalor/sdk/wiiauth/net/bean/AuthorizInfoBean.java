package cn.zaltalor.sdk.wiiauth.net.bean;

/** The certificate token the server grants an authentication, and its signature. */
public class AuthorizInfoBean {
    private String certToken;
    private String certTokenSignature;

    public String getCertToken() {
        return certToken;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertTokenSignature() {
        return certTokenSignature;
    }

    public void setCertTokenSignature(String certTokenSignature) {
        this.certTokenSignature = certTokenSignature;
    }
}
