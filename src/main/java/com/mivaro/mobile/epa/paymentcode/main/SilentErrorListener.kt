/*
 * Resolves a Volley error into a message and then discards it, so requests using this listener
 * report nothing to their callers on failure.
 */
package com.mivaro.mobile.epa.paymentcode.main

import com.android.volley.Response
import com.android.volley.VolleyError
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper

/**
 * 静默错误监听器：仅解析错误信息，不做其他处理
 */
internal object SilentErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        VolleyErrorHelper.getMessage(error)
    }
}
