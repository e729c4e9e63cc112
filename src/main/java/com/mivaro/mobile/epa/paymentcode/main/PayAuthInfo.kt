/*
 * Reads payment authorization fields from a response JSON object once, at construction, using
 * lenient opt lookups so that absent keys never throw.
 */
package com.mivaro.mobile.epa.paymentcode.main

import org.json.JSONObject

/**
 * 付款码授权信息实体
 */
class PayAuthInfo(jsonObject: JSONObject) {
    val payAuthId: String
    val payAuthExpirationTime: String
    val payAuthFactorSec: String
    val pollingTime: Long

    init {
        payAuthId = jsonObject.optString("payAuthId") ?: ""
        payAuthExpirationTime = jsonObject.optString("payAuthExpirationTime") ?: ""
        payAuthFactorSec = jsonObject.optString("payAuthFactorSec") ?: ""
        // An absent or non-numeric pollingTime gives 0.
        pollingTime = jsonObject.optLong("pollingTime")
    }
}
