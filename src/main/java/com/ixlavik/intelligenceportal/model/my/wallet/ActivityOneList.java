package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ActivityOneList implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneItem> recordsList;

    public List<com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneItem> getRecordsList() {
        return recordsList;
    }
}
