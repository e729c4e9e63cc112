package com.galtaria.webserver.loginrelated;

import android.graphics.Bitmap;

/**
 * 图片验证码
 */
public class GetVerifiCodeEvent extends Event {
    private Bitmap verifiCode;
    private String timeStamp;

    public GetVerifiCodeEvent(boolean success, String code, String msg) {
        super(success, code, msg);
    }

    public Bitmap getVerifiCode() {
        return verifiCode;
    }

    public void setVerifiCode(Bitmap verifiCode) {
        this.verifiCode = verifiCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
