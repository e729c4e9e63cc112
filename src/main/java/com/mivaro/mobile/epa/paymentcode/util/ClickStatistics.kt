/*
 * Builds a click-event map from a page id and an element id, leaving out whichever is empty, and
 * sends it to the statistics proxy only when at least one id is present.
 */
package com.mivaro.mobile.epa.paymentcode.util

import android.text.TextUtils
import com.mivaro.mobile.epa.statistic.CustomStatisticsProxy

object ClickStatistics {

    fun reportClick(pageId: String, eleId: String) {
        var map = HashMap<String, String>();
        if (!TextUtils.isEmpty(pageId)) {
        map.put("pageId", pageId)
        }
        if (!TextUtils.isEmpty(eleId)) {
        map.put("eleId", eleId)
        }
        if (map.size > 0) {
        CustomStatisticsProxy.setClickEvent(map);
        }
    }

}
