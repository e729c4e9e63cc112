package com.mivaro.epafusion.share;

import com.mivaro.epa_plugin.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Fields are filled once from the JSON keys of the same names. There are no setters, so after
 * construction only subclasses can change them.
 */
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
        this.shareUrl = JsonUtils.getString(object, "shareUrl");
        this.imageUrl = JsonUtils.getString(object, "imageUrl");
        this.shareTitle = JsonUtils.getString(object, "shareTitle");
        this.shareContent = JsonUtils.getString(object, "shareContent");
    }
}
