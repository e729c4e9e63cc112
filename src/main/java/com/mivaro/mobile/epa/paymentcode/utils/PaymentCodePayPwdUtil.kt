/*
 * Opens the shared PayPwdManager flow for setting a payment password and maps its result onto the
 * small SetPayPwdCallBack interface. The request carries the source and version from
 * PaymentCodeGlobalInfo, risk data from RiskInfoProxy and the device id. Click events inside the
 * flow are passed to statistics through mTrackListener.
 */
package com.mivaro.mobile.epa.paymentcode.utils

import android.app.Activity
import com.mivaro.mobile.epa.kits.EpaKitsApplication
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil
import com.mivaro.mobile.epa.paymentcode.PaymentCodeGlobalInfo
import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager
import com.mivaro.mobile.epa.paypwdmanager.model.PpmInfo
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy
import com.mivaro.mobile.epa.statistic.CustomStatisticsProxy

object PaymentCodePayPwdUtil {

    /**
     * Forwards each click event id and value from the password flow unchanged to
     * CustomStatisticsProxy.
     */
    private val  mTrackListener: PayPwdManager.TrackListener = object : PayPwdManager.TrackListener {
        override fun clickTrack(eventId: String?, eventValue: String?) {
            CustomStatisticsProxy.setCustomEventOnClick(eventId, eventValue)
        }
    }

    fun setPayPwd(activity : Activity, callBack : SetPayPwdCallBack) {
        // valueOf needs the string form of the source to match a SourceType constant name exactly.
        // Otherwise it throws IllegalArgumentException before the flow opens.
        PayPwdManager.getInstance().setPayPwd(
            PayPwdManager.SourceType.valueOf(PaymentCodeGlobalInfo.source.toString()),
            "5",
            "7",
            PaymentCodeGlobalInfo.version,
            activity,
            PpmInfo(
                RiskInfoProxy.getRiskToken(),
                RiskInfoProxy.getCity(),
                RiskInfoProxy.getProvince(),
                RiskInfoProxy.getLatitude().toString(),
                RiskInfoProxy.getLongitude().toString(),
                DeviceInfoUtil.getDeviceId(EpaKitsApplication.getInstance())),
            null,
            object : PayPwdManager.SetPayPwdListener{
                override fun callBack(setPayPwdResult: PayPwdManager.SetPayPwdResult, s: String) {
                    // Success is judged by comparing the result field with that of SUCCESS. On any
                    // other result, the listener's message is handed on to the caller.
                    if(setPayPwdResult.result == PayPwdManager.SetPayPwdResult.SUCCESS.result) {
                        callBack.onResult(true, "")
                    }
                    else {
                        callBack.onResult(false, s)
                    }
                }
            },
            mTrackListener, true)
    }

    interface SetPayPwdCallBack {
        fun onResult(isSuccess: Boolean, msg: String)
    }
}
