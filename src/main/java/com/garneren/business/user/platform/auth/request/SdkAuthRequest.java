package com.garneren.business.user.platform.auth.request;

import com.google.gson.annotations.SerializedName;

/** Body of sdk/sdkAuth, the SDK licence check. */
public final class SdkAuthRequest {
    @SerializedName("appId")
    public String appId;
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("signature")
    public String signature;
    @SerializedName("sign")
    public String sign;

    public SdkAuthRequest(String appId, String packageName, String signature, String sign) {
        this.appId = appId;
        this.packageName = packageName;
        this.signature = signature;
        this.sign = sign;
    }
}
