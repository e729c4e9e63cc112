package com.mivaro.mobile.epa.exchangerandomnum.data;

import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;
import com.mivaro.mobile.epa.exchangerandomnum.connector.HistoryRequestInfo;

/**
 * Keeps the last exchange request (recorded before it is sent), so it can be repeated.
 */
public final class ExchangeHistoryManager implements HistoryRequestInfo {
    private static final ExchangeHistoryManager INSTANCE = new ExchangeHistoryManager();
    private String merchantId;
    private ExchangeRmdNumUtil.SourceType sourceType;
    private String authCode;
    private String merchantKey;

    public static ExchangeHistoryManager getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String merchantId, ExchangeRmdNumUtil.SourceType sourceType,
            String authCode, String merchantKey) {
        this.merchantId = merchantId;
        this.sourceType = sourceType;
        this.authCode = authCode;
        this.merchantKey = merchantKey;
    }

    @Override
    public String getMerchantId() {
        return merchantId;
    }

    @Override
    public ExchangeRmdNumUtil.SourceType getSourceType() {
        return sourceType;
    }

    @Override
    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String getMerchantKey() {
        return merchantKey;
    }
}
