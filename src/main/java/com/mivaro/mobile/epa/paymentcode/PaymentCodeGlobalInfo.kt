/*
 * Process-wide mutable settings for the payment-code module; the request functions read channel
 * from here, so set it before calling them.
 */
package com.mivaro.mobile.epa.paymentcode

import com.mivaro.mobile.epa.kits.common.SourceConfig

object PaymentCodeGlobalInfo {
    var appId = ""
    var h5CallBack: PaymentCodeBuilder.H5Navigator? = null
    var errorCallBack: PaymentCodeBuilder.ErrorCallback? = null
    var version = "1.0"
    var channel = ""
    var source = SourceConfig.SourceType.EPP_ANDROID
}
