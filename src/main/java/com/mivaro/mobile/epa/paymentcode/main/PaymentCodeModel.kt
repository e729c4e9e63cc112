/*
 * Reads a payment-code response object into four fields at construction. A missing string key
 * gives an empty string, and a missing pollingTime gives 0.
 */
package com.mivaro.mobile.epa.paymentcode.main

import org.json.JSONObject

class PaymentCodeModel(jsonObject: JSONObject) {
    val paymentAuthId: String
    val paymentExpirationTime: String
    val paymentFactorSec: String
    val paymentPollingTime: Long

    init {
        with(jsonObject) {
            paymentAuthId = optString("payAuthId") ?: ""
            paymentExpirationTime = optString("payAuthExpirationTime") ?: ""
            paymentFactorSec = optString("payAuthFactorSec") ?: ""
            paymentPollingTime = optLong("pollingTime")
        }
    }
}
