/*
 * Turns a pay-type query response into an ordered list of PayType entries, in the same order as
 * the server's sortpayTypes array. Each entry keeps its raw JSON and derives a display name and
 * subtitle from its rcrCode.
 */
package com.mivaro.mobile.epa.paymentcode.main

import android.text.TextUtils
import org.json.JSONObject

/**
 * 支付方式列表数据结构
 */
class PayTypeList(jsonObject: JSONObject) {
    /**
     * Each PayType keeps its source object in rawJson so that the object can be sent back
     * unchanged when the user picks this type.
     */
    class PayType(jsonObject: JSONObject) {
        var displayName: String
            private set
        var subtitle: String
            private set
        val iconUrl: String
        val rawJson: JSONObject

        init {
            rawJson = jsonObject
            displayName = ""
            subtitle = ""

            iconUrl = rawJson.optString("iconUrl")

            val rcrCode = rawJson.optString("rcrCode")
            val bankName = rawJson.optString("bankName")
            val cardNoLater = rawJson.optString("cardNoLater")

            // An empty or unlisted rcrCode leaves displayName and subtitle empty. Only the two
            // card codes add a subtitle: for example, bankName X and cardNoLater 1234 give X plus
            // the card-kind suffix, with subtitle (1234).
            if (!TextUtils.isEmpty(rcrCode)) {
                if (rcrCode == "EPP_BALANCE") {
                    displayName = "账户余额"
                } else if (rcrCode == "BOF_BALANCE") {
                    displayName = "零钱宝"
                } else if (rcrCode == "BOF_CREDITPAYMENT") {
                    displayName = "零钱贷"
                } else if (rcrCode == "EPP_CREDITPAYMENT") {
                    displayName = "任性付"
                } else if (rcrCode == "DEBIT_QUICKPAYMENT") {
                    displayName = "${bankName}储蓄卡"
                    subtitle = "($cardNoLater)"
                } else if (rcrCode == "CREDIT_QUICKPAYMENT") {
                    displayName = "${bankName}信用卡"
                    subtitle = "($cardNoLater)"
                }
            }
        }
    }

    val payTypes: ArrayList<PayType> = ArrayList()

    init {
        // An absent responseData or sortpayTypes leaves payTypes empty rather than throwing.
        if (jsonObject.has("responseData")) {
            val responseData = jsonObject.getJSONObject("responseData")
            if (responseData.has("sortpayTypes")) {
                val sortpayTypes = responseData.getJSONArray("sortpayTypes")
                val key = sortpayTypes.length()
                for (k in 0 until key) {
                    val `object` = sortpayTypes.getJSONObject(k)
                    payTypes.add(PayType(`object`))
                }
            }
        }
    }
}
