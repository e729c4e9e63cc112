package com.mivaro.mobile.epa.exchangerandomnum.connector;

import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;

/**
 * The last exchange request that was sent: who asked, from which source, with which code.
 */
public interface HistoryRequestInfo {
    String getMerchantId();

    ExchangeRmdNumUtil.SourceType getSourceType();

    String getAuthCode();

    String getMerchantKey();
}
