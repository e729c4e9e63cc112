package com.mivaro.mobile.epa.kits.view.suspendview;

/**
 * What a countdown suspend view shows: its background image and the message shown when it ends.
 */
public class SuspendViewBean {
    private String imageUrl;
    private String endMsg;

    public SuspendViewBean(String imageUrl, String endMsg) {
        this.imageUrl = imageUrl;
        this.endMsg = endMsg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEndMsg() {
        return endMsg;
    }
}
