package com.mivaro.epafusion.payment

/**
 * Who the pay-code container is for, as its H5 pages are told: the app id the host registered
 * and its channel type.
 */
class PaymentConfig private constructor() {
    var appId: String = "YOUR_APP_ID"
    var channelType: String = "SN_ANDROID"

    companion object {
        val instance: PaymentConfig by lazy { PaymentConfig() }
    }
}
