package com.mivaro.mobile.epa.NetworkKits.net;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * The message the SDK shows for a failed request.
 */
public final class VolleyErrorHelper {
    private VolleyErrorHelper() {
    }

    public static String getMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "网络连接超时，请稍后再试";
        }
        if (error instanceof NoConnectionError) {
            return "网络连接失败，请检查网络";
        }
        if (error instanceof ServerError) {
            return "服务器繁忙，请稍后再试";
        }
        if (error instanceof ParseError) {
            return "数据解析失败";
        }
        return "网络异常，请稍后再试";
    }
}
