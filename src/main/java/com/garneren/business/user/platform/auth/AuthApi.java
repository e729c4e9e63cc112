package com.garneren.business.user.platform.auth;

import com.garneren.business.user.platform.auth.request.SaltRequest;
import com.garneren.business.user.platform.auth.request.SdkAuthRequest;
import com.garneren.business.user.platform.auth.response.SaltResponse;
import com.garneren.business.user.platform.auth.response.StatusResponse;
import com.garneren.lib.net.resp.ApiResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 授权相关网络接口
 */

public interface AuthApi {
    /**
     * 获取盐值
     */
    @POST
    Single<ApiResponse<SaltResponse>> getSalt(@Url String url, @Body SaltRequest request);

    /**
     * SDK 鉴权
     */
    @POST
    Single<ApiResponse<StatusResponse>> sdkAuth(@Url String url, @Body SdkAuthRequest request);
}
