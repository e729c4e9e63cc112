/*
 * Holds the endpoints for the payment-code feature. It has the success response code and the
 * help-center and tracking URLs, which are read from Environment_Config when the object is first
 * initialised. It also has the WAP payment gateway URL, which is chosen from the current network
 * type. Because all of this is computed once, later changes to the environment are not reflected.
 */
package com.mivaro.mobile.epa.paymentcode.network

import com.mivaro.mobile.epa.kits.common.Environment_Config

object PaymentNetworkConfig {

    /**
     * The response code string that stands for success.
     */
    const val SUCCESS = "0000"

    private val prexgWapPayUrl = "https://wpayprexg.paycompany-test.example/epps-pwg/routeGateway/merchant/paymentOrder.htm"

    private val preWapPayUrl = "https://wpaypre.paycompany-test.example/epps-pwg/routeGateway/merchant/paymentOrder.htm"

    private val prdWapPayUrl = "https://wpay.paycompany.example/epps-pwg/routeGateway/merchant/paymentOrder.htm"

    private val sitWapPayUrl = "http://wpaysit.paycompany-test.example/epps-pwg/routeGateway/merchant/paymentOrder.htm"

    //帮助中心
    var helpCenterUrl = Environment_Config.getInstance().helpCenterUrl + "chnCd=all&sndCatCd="

    //埋点URL
    val ftisUrl = Environment_Config.getInstance().ftisUrl
    /**
     * Both tracking URLs are requested with the same true flag and differ only in the server name.
     */
    val ftis2TradeUrl = Environment_Config.getInstance().getFTIS2Url(true,
            Environment_Config.FTIS2ServerName.trade)
    val ftis2BasicUrl = Environment_Config.getInstance().getFTIS2Url(true,
            Environment_Config.FTIS2ServerName.basic)

    val loadSnjrUrl = "https://respay.paycompany.example/eppClientApp/html/mobile/index.html"

    var wapPayUrl: String

    /**
     * The branch is taken once, at object initialisation. PRE and PREJB share the same gateway
     * URL, and any other network type leaves wapPayUrl empty.
     */
    init {
        when (Environment_Config.mNetType) {
            Environment_Config.NetType.PREXG -> {
                wapPayUrl = prexgWapPayUrl
            }
            Environment_Config.NetType.PRE -> {
                wapPayUrl = preWapPayUrl
            }
            Environment_Config.NetType.PREJB -> {
                wapPayUrl = preWapPayUrl
            }
            Environment_Config.NetType.PRD -> {
                wapPayUrl = prdWapPayUrl
            }
            Environment_Config.NetType.SIT -> {
                wapPayUrl = sitWapPayUrl
            }
            else -> {
                wapPayUrl = ""
            }
        }
    }

}
