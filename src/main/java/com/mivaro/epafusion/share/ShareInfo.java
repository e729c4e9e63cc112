/*
 * Serializable holder for four share fields, each read by key from a JSONObject in the constructor
 * and exposed through a getter. A field gets whatever JsonUtil.getString returns for its key,
 * including for a missing key.
 */
package com.mivaro.epafusion.share;

import com.mivaro.sastatistics.tools.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareInfo implements Serializable {
    protected String shareUrl;
    protected String imageUrl;
    protected String shareTitle;
    protected String shareContent;

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    public String getShareContent() {
        return this.shareContent;
    }

    public ShareInfo(JSONObject object) {
        this.shareUrl = JsonUtil.getString(object, "shareUrl");
        this.imageUrl = JsonUtil.getString(object, "imageUrl");
        this.shareTitle = JsonUtil.getString(object, "shareTitle");
        this.shareContent = JsonUtil.getString(object, "shareContent");
    }
}
