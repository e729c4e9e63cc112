package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class EpayTradeItem implements Serializable {

    private String merchantName;
    private String acceptSeqNo;
    private String acceptTime;
    private String txnAmount;
    private String cancelFlag;

    public String getMerchantName() {
        return merchantName;
    }

    public String getAcceptSeqNo() {
        return acceptSeqNo;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getCancelFlag() {
        return cancelFlag;
    }
}
