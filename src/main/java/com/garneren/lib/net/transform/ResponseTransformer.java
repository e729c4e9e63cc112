package com.garneren.lib.net.transform;

import com.garneren.lib.net.ApiError;
import com.garneren.lib.net.resp.ApiResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

/** Unwraps an ApiResponse: its data on code "200", else an ApiError with the server's code and msg. */
public final class ResponseTransformer<T> implements SingleTransformer<ApiResponse<T>, T> {
    private ResponseTransformer() {
    }

    public static <T> ResponseTransformer<T> create() {
        return new ResponseTransformer<>();
    }

    @Override
    public SingleSource<T> apply(Single<ApiResponse<T>> upstream) {
        return upstream.map(new Function<ApiResponse<T>, T>() {
            @Override
            public T apply(ApiResponse<T> response) {
                if (!"200".equals(response.code) || response.data == null) {
                    throw new ApiError(response.code, response.msg);
                }
                return response.data;
            }
        });
    }
}
