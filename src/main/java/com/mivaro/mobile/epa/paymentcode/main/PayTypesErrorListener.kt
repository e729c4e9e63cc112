/*
 * Handles queryUserPayTypes network failures by only logging, so that method's callback is never
 * invoked on error.
 */
package com.mivaro.mobile.epa.paymentcode.main

import com.android.volley.Response
import com.android.volley.VolleyError
import com.mivaro.mobile.epa.kits.utils.LogUtils

/**
 * queryUserPayTypes 专用错误监听器
 */
internal object PayTypesErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        LogUtils.d("queryUserPayTypes error")
    }
}
