package com.mivaro.epafusion.config

import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig
import com.mivaro.mobile.epa.kits.common.Environment_Config

/**
 * The H5 pages the pay-code container opens, on the pay-code host of the current environment:
 * the login page (its own query string comes first; the container appends "&..." parameters),
 * the identity check (the container appends "backUrl=..."), and the address that tells a page is
 * done and its screen may close. The host is the server the app's setting names when it is set
 * (EpaFusionProxyForPaycode.initSdk hands it to the network kit), else the environment's.
 */
class ServerUrls private constructor() {
    private val host = NetkitConfig.getConfigNetwork().serverBase.let {
        if (it.isNullOrEmpty()) Environment_Config.getInstance().ftpgsHost else "$it/"
    }

    val loginUrl: String = host + "ftpgs/h5/login.htm?from=paycode"
    val identityVerifyUrl: String = host + "ftpgs/h5/identityVerify.htm?"
    val doneThenCloseUrl: String = "https://snjr.h5tonative.mivaro.com/type=doneThenClose"

    companion object {
        val instance: ServerUrls by lazy { ServerUrls() }
    }
}
