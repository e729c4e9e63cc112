package com.mivaro.mobile.epa.exchangerandomnum.session;

import com.mivaro.mobile.epa.kits.common.Environment_Config;

/**
 * Base URL of the random-number exchange: the FTIS2 "basic" service of the current environment.
 */
public final class ExchangeUrlConfig {
    private ExchangeUrlConfig() {
    }

    public static String getBaseUrl() {
        return Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.basic);
    }
}
