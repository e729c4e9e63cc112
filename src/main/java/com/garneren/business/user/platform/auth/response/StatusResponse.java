/*
 * SDK auth response; StatusConsumer treats only status "1" as authorized.
 */
package com.garneren.business.user.platform.auth.response;

import com.google.gson.annotations.SerializedName;

/**
 * sdk鉴权响应结果
 */
public final class StatusResponse {

    @SerializedName("status")
    public String status;
}
