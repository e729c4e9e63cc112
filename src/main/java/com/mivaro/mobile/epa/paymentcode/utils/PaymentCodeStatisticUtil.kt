/*
 * Reports a click event with pageId and eleId, leaving out either key when its value is null or
 * empty and sending nothing when both are.
 */
package com.mivaro.mobile.epa.paymentcode.utils

import android.text.TextUtils
import com.mivaro.mobile.epa.statistic.CustomStatisticsProxy

object PaymentCodeStatisticUtil {
    fun commonClick(pageId: String, eleId: String) {
        val params: MutableMap<String, String> = HashMap()
        if (!TextUtils.isEmpty(pageId)) {
            params.put("pageId", pageId)
        }
        if (!TextUtils.isEmpty(eleId)) {
            params.put("eleId", eleId)
        }
        if (params.size > 0) {
            CustomStatisticsProxy.setClickEvent(params)
        }
    }
}
