/*
 * Maps a to-pay order response into order id, status, channel and order info. When merchantList is
 * a non-empty array, its first element replaces merchantOrderId as the order id.
 */
package com.mivaro.mobile.epa.paymentcode.main

import org.json.JSONObject

class PaymentOrderToPayModel(jsonObject: JSONObject) {
    var orderId: String
    val status: String
    val channel: String
    val orderInfo: String

    init {
        with(jsonObject) {
            orderId = optString("merchantOrderId")
            status = optString("status")
            channel = optString("channel")
            orderInfo = optString("paymentOrder")
            // getJSONArray throws JSONException when merchantList is present but is not an array,
            // so construction then fails.
            if (has("merchantList")) {
                val orderList = getJSONArray("merchantList")
                if (orderList != null && orderList.length() > 0) {
                    if (orderList.getString(0) != null) {
                        orderId = orderList.getString(0)
                    }
                }
            }
        }
    }
}
