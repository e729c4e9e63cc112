package com.mivaro.epafusion

import android.app.Application
import android.content.Context
import android.content.Intent
import com.mivaro.epafusion.cookie.RiskInfoHelper
import com.mivaro.epafusion.h5.PaymentCodeH5Activity
import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil
import com.mivaro.mobile.epa.kits.R
import com.mivaro.mobile.epa.kits.common.SourceConfig
import com.mivaro.mobile.epa.paymentcode.PaymentCodeBuilder
import com.mivaro.mobile.epa.statistic.CustomStatisticsProxy

/**
 * Entry of the pay-code container for a host app: gives the SDK modules the application, the
 * client type, the server the app's settings name, and the device risk token.
 */
class EpaFusionProxyForPaycode {

    companion object {
        fun initSdk(application: Application) {
            ExchangeRmdNumUtil.setApplication(application)
            AppGlobals.init(application, "")
            PaymentCodeBuilder.builder
                .setSourceType(SourceConfig.SourceType.SN_ANDROID)
                .setVersion("1.0")
                // The pay code's web pages (a paid order's result, the opening page) open in the container's H5 page.
                .setH5Callback(object : PaymentCodeBuilder.H5Navigator {
                    override fun gotoH5WebVIew(context: Context, url: String) {
                        context.startActivity(Intent(context, PaymentCodeH5Activity::class.java).putExtra("url", url))
                    }
                })
            val base = application.getString(R.string.mivaro_server_base)
            if (base.isNotEmpty()) {
                NetkitConfig.getConfigNetwork().setServerBase(base)
            }
            // Analytics of the SDK's pages and clicks, to the collectors the settings name.
            val statsKey = application.getString(R.string.mivaro_stats_app_key)
            CustomStatisticsProxy.start(application, statsKey, statsKey, "paycode", false, statsKey)
            // The risk token goes with the pay-password checks of the pay code.
            RiskInfoHelper.refreshRiskTokenIfExpired()
        }
    }
}
