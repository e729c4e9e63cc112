package com.mivaro.mobile.epa.paymentcode.util

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.mivaro.mobile.epa.kits.EpaKitsApplication

/**
 * Checks before a pay-code request: an equipment number the server accepts, and a network to
 * send it over.
 */
object ImeiCheck {

    /** Empty, "unknown" or all zeros cannot identify the device. */
    fun isInvalid(imei: String?): Boolean {
        return TextUtils.isEmpty(imei) || "unknown".equals(imei, true) || imei!!.all { it == '0' }
    }

    /** True when the device is online. */
    fun check(): Boolean {
        val app = EpaKitsApplication.getInstance() ?: return false
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        return info != null && info.isConnected
    }
}
