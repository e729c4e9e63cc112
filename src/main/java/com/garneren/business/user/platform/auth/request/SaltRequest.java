/*
 * Body of the salt request; Gson writes its one field as the JSON key "appId".
 */
package com.garneren.business.user.platform.auth.request;

import com.google.gson.annotations.SerializedName;

/**
 * 获取盐值请求参数
 */
public final class SaltRequest {
    @SerializedName("appId")
    public String appId;

    public SaltRequest(String appId) {
        this.appId = appId;
    }
}
