/*
 * Extends NetworkBeanRequest to add terminal type and version headers from PaymentCodeConfig, and
 * to record the server clock in ServerClock from each response's Date header. Delivery is
 * intercepted so a "5015" response code shows the configured error view before the normal listener
 * runs. Volley parses on a worker thread and delivers on the main thread, so the clock is updated
 * for every parsed response, whatever its code.
 */
package com.mivaro.mobile.epa.paymentcode.net

import android.text.TextUtils

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.NetworkKits.net.other.TimeUtil
import com.mivaro.mobile.epa.paymentcode.PaymentCodeConfig
import com.mivaro.mobile.epa.paymentcode.util.ServerClock

import java.util.Date

/**
 * 功能： 支付码网络请求实体类
 *
 */
class PaymentCodeRequest : NetworkBeanRequest {
    constructor(
        url: String,
        listener: Response.Listener<NetworkBean>?,
        errorListener: Response.ErrorListener?
    ) : super(url, listener, errorListener)


    override fun deliverResponse(response: NetworkBean?) {
        handleBean(response)
    }


    override fun parseNetworkResponse(response: NetworkResponse?): Response<NetworkBean> {
        // Device time is the fallback when the response or its headers are null.
        var seconds = System.currentTimeMillis() / 1000
        if (response != null && response.headers != null) {
            val headers: Map<String, String> = response.headers!!
            val serverDate = headers["Date"]
            seconds = parseServerDate(serverDate)
        }
        ServerClock.setServerSeconds(seconds)
        return super.parseNetworkResponse(response)
    }

    /**
     * Empty or unparseable Date values fall back to device time; 1700000000500 ms becomes
     * 1700000000 s because integer division truncates.
     */
    private fun parseServerDate(serverDate: String?): Long {
        var currentTimeMills: Long = System.currentTimeMillis()
        if (!TextUtils.isEmpty(serverDate)) {
            val time: Date? = TimeUtil.formatGMTDate(serverDate)
            if (time != null) {
                currentTimeMills = time.time
            }
        }
        return currentTimeMills / 1000
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // Adds onto the parent's headers, and put replaces any existing value under the same key.
        val headers = super.getHeaders()
        headers.put("terminalType", PaymentCodeConfig.getSourceType().getResult())
        headers.put("eppVersion", PaymentCodeConfig.getVersion())
        return headers
    }

    protected fun handleBean(responseBean: NetworkBean?) {

        // A null bean never matches, and the bean is passed on to the listener in every case.
        if ("5015" == responseBean?.responseCode) {
            //提示
            var errorCallback = PaymentCodeConfig.getErrorCallback()
            errorCallback?.showErrorView()
        }
        super.deliverResponse(responseBean)
    }

}
