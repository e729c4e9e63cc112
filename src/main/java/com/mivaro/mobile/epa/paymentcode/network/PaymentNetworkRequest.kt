/*
 * A Volley request for the payment-code domain that adds shared behaviour on top of
 * NetworkBeanRequest. Each parsed response first syncs the app's clock from the server Date
 * header, and only then runs the superclass parse. Outgoing headers gain the terminal type and
 * version. Before delivery, response code 5015 triggers the global error overlay.
 */
package com.mivaro.mobile.epa.paymentcode.network

import android.text.TextUtils
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.NetworkKits.net.other.TimeUtil
import com.mivaro.mobile.epa.paymentcode.PaymentCodeGlobalInfo
import com.mivaro.mobile.epa.paymentcode.utils.PaymentCodeTimeSyncUtils

/**
 * 付款码域名网络请求
 * 增加请求header
 */
class PaymentNetworkRequest(url: String, listener: Response.Listener<NetworkBean>?, errorListener: Response.ErrorListener?) : NetworkBeanRequest(url, listener, errorListener) {

    /**
     * The synced time is in seconds. With no response or no headers, the device clock is used, so
     * 123456789 ms becomes 123456 s.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<NetworkBean> {
        //同步时间
        var hadCache = System.currentTimeMillis() / 1000
        if (response != null && response.headers != null) {
            val headers = response.headers!!
            hadCache = getDateFromCache(headers["Date"] ?: "")
        }
        PaymentCodeTimeSyncUtils.setTimeFromResponse(hadCache)
        return super.parseNetworkResponse(response)
    }

    /**
     * An empty or unparsable Date header falls back to the device clock, so a time is always
     * produced.
     */
    private fun getDateFromCache(cacheDate: String): Long {
        var dateStr = System.currentTimeMillis()
        if (!TextUtils.isEmpty(cacheDate)) {
            val relData = TimeUtil.formatGMTDate(cacheDate)
            if (relData != null) {
                dateStr = relData.time
            }
        }
        // Integer division drops the milliseconds, so 1999 ms gives 1 s.
        return dateStr / 1000
    }


    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // The two keys are put after the superclass headers, so they replace any headers of the
        // same name.
        val headers = super.getHeaders()
        headers.put("terminalType", PaymentCodeGlobalInfo.source.result)//请求来源
        headers.put("eppVersion", PaymentCodeGlobalInfo.version)//版本号
        return headers
    }

    override fun deliverResponse(response: NetworkBean?) {
        // This runs before super, so the overlay is shown before the listener gets the response. A
        // null errorCallBack skips the overlay.
        if ("5015" == response?.responseCode) {   //错误蒙层
            PaymentCodeGlobalInfo.errorCallBack?.showErrorView()
        }
        super.deliverResponse(response)
    }
}
