/*
 * Salt response body; SaltConsumer treats a null or empty salt as failure.
 */
package com.garneren.business.user.platform.auth.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获取盐值响应结果
 */
public final class SaltResponse {
    @SerializedName("salt")
    public String salt;
}
