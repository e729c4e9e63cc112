/*
 * Parses a pending-order response into order fields, letting the first merchantList entry override
 * merchantOrderId.
 */
package com.mivaro.mobile.epa.paymentcode.main

import org.json.JSONObject

/**
 * 待支付订单状态实体
 */
class PaymentOrderStatus(jsonObject: JSONObject) {
    var orderId: String
        private set

    val status: String

    val channel: String

    private val paymentOrder: String

    val token: String

    init {
        orderId = jsonObject.optString("merchantOrderId")
        status = jsonObject.optString("status")
        channel = jsonObject.optString("channel")
        paymentOrder = jsonObject.optString("paymentOrder")
        token = jsonObject.optString("token")

        // For example, merchantOrderId A with merchantList [B, C] yields orderId B, while an empty
        // or absent list keeps A.
        if (jsonObject.has("merchantList")) {
            val merchantList = jsonObject.getJSONArray("merchantList")
            if (merchantList != null && merchantList.length() > 0 && merchantList.getString(0) != null) {
                orderId = merchantList.getString(0)
            }
        }
    }
}
