/*
 * Turns the array at responseData.sortpayTypes into an ordered list of PaymentMethodBean entries.
 * Each entry derives a display name and an info suffix from its rcrCode. If responseData or
 * sortpayTypes is absent, the list stays empty. isCacheData starts false, and nothing here sets
 * it.
 */
package com.mivaro.mobile.epa.paymentcode.main

import android.text.TextUtils
import org.json.JSONObject

class PaymentMethodModel(jsonObject: JSONObject) {
    val methodList = ArrayList<PaymentMethodBean>()
    var isCacheData = false

    init {
        if (jsonObject.has("responseData")) {
            var responseData = jsonObject.getJSONObject("responseData")
            if (responseData.has("sortpayTypes")) {
                val payTypes = responseData.getJSONArray("sortpayTypes")
                val count = payTypes.length()
                // Entries are added in array order, so the list keeps the server's sorting.
                for (i in 0 until count) {
                    val type = payTypes.getJSONObject(i)
                    methodList.add(PaymentMethodBean(type))
                }
            }
        }
    }


    /**
     * Keeps the raw object and reads iconUrl, and fills name and info only for the six rcrCode
     * values listed below.
     */
    class PaymentMethodBean(val jsonObject: JSONObject) {
        val iconUrl: String?
        var name: String = ""
        var info: String = ""

        init {
            iconUrl = jsonObject.optString("iconUrl")
            val rcrCode = jsonObject.optString("rcrCode")
            val bankName = jsonObject.optString("bankName")//银行名称
            val cardNoLater = jsonObject.optString("cardNoLater")//银行卡后四位
            // An empty or unlisted rcrCode leaves name and info empty. The two card codes combine
            // bankName with a card-type word and wrap cardNoLater in parentheses. For example,
            // bank X with digits 1234 gives name X储蓄卡 and info (1234).
            if (!TextUtils.isEmpty(rcrCode)) {
                if ("EPP_BALANCE" == rcrCode) {
                    name = "账户余额"
                } else if ("BOF_BALANCE" == rcrCode) {
                    name = "零钱宝"
                } else if ("BOF_CREDITPAYMENT" == rcrCode) {
                    name = "零钱贷"
                } else if ("EPP_CREDITPAYMENT" == rcrCode) {
                    name = "任性付"
                } else if ("DEBIT_QUICKPAYMENT" == rcrCode) {
                    name = bankName + "储蓄卡"
                    info = '(' + cardNoLater + ')'
                } else if ("CREDIT_QUICKPAYMENT" == rcrCode) {
                    name = bankName + "信用卡"
                    info = '(' + cardNoLater + ')'
                }
            }
        }

    }
}
