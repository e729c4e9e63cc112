/*
 * Computes the SDK's URLs once, when the object is first accessed, from the shared
 * Environment_Config. Help center and FTIS addresses come from its instance, and the cashier
 * address is chosen by Environment_Config.mNetType. Nothing is reassigned after initialization, so
 * later changes to the environment do not reach these values.
 */
package com.mivaro.mobile.epa.paymentcode.net

import com.mivaro.mobile.epa.kits.common.Environment_Config

/**
 * 支付码sdk内环境为公用环境，取自Environment_Config
 */
object EnvironmentUrls {
    /**
     * The stored value ends with "sndCatCd=" and no value after it.
     */
    private var helpCenterUrl: String = Environment_Config.getInstance().helpCenterUrl + "chnCd=all&sndCatCd="
    private val ftisUrl = Environment_Config.getInstance().ftisUrl
    /**
     * Trade and basic addresses differ only in the server name passed to getFTIS2Url.
     */
    private val ftis2TradeUrl = Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.trade)
    private val ftis2BasicUrl = Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.basic)
    /**
     * Has no initializer here; the init block assigns it for every net type.
     */
    private var cashierUrl: String
    /**
     * This address stays the same whatever the net type.
     */
    private var defaultUrl: String = "https://respay.example/eppClientApp/html/mobile/index.html"

    init {
        cashierUrl = ""
        defaultUrl = "https://respay.example/eppClientApp/html/mobile/index.html"
        // PRE and PREJB map to the same cashier address.
        when (Environment_Config.mNetType) {
            Environment_Config.NetType.PREXG -> {

                cashierUrl = "https://wpayprexg.example/epps-pwg/showCashierByToken.htm"
                "PREXG==>" + cashierUrl
            }
            Environment_Config.NetType.PRE -> {

                cashierUrl = "https://wpaypre.example/epps-pwg/showCashierByToken.htm"
                "PRE==>" + cashierUrl
            }
            Environment_Config.NetType.PREJB -> {

                cashierUrl = "https://wpaypre.example/epps-pwg/showCashierByToken.htm"
                "PREJB==>" + cashierUrl
            }
            Environment_Config.NetType.PRD -> {

                cashierUrl = "https://wpay.example/epps-pwg/showCashierByToken.htm"
                "PRD==>" + cashierUrl
            }
            Environment_Config.NetType.SIT -> {

                cashierUrl = "https://wpaysit.example/epps-pwg/showCashierByToken.htm"
                "SIT==>" + cashierUrl
            }
            else -> {

                // Any other net type leaves the cashier URL empty, and getCashierUrl returns "".
                cashierUrl = ""
                "null==>" + cashierUrl
            }
        }

    }

    fun getHelpUrl(): String {
        return helpCenterUrl
    }

    fun getFtisUrl() = ftisUrl

    fun getFtis2TradeUrl() = ftis2TradeUrl

    fun getFtis2BasicUrl() = ftis2BasicUrl

    fun getCashierUrl(): String {
        return cashierUrl
    }

    fun getDefaultUrl(): String {
        return defaultUrl
    }
}
