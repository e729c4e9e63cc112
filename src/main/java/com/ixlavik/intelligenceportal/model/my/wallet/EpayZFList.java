package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class EpayZFList implements Serializable {

    private String orderId;
    private String feeMoney;
    private List<com.ixlavik.intelligenceportal.model.my.wallet.EpayZFListItem> epayZFList;
    private String hasAccount;

    public String getOrderId() {
        return orderId;
    }

    public String getFeeMoney() {
        return feeMoney;
    }

    public List<com.ixlavik.intelligenceportal.model.my.wallet.EpayZFListItem> getEpayZFList() {
        return epayZFList;
    }

    public String getHasAccount() {
        return hasAccount;
    }
}
