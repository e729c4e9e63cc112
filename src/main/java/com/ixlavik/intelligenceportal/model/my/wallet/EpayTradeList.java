package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class EpayTradeList implements Serializable {

    private List<EpayTradeItem> recordsList;

    public List<EpayTradeItem> getRecordsList() {
        return recordsList;
    }
}
