package cn.zaltalor.sdk.wiiauth.authterm.entity;

import android.util.Base64;

/** Body of putLdImg: the captured portrait and the terminal's public key, both Base64. */
public class PutLdImgBean {
    private String image;
    private String encpk;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEncpk() {
        return encpk;
    }

    public void setEncpk(byte[] encpk) {
        this.encpk = encpk == null ? null : Base64.encodeToString(encpk, Base64.NO_WRAP);
    }
}
