package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class LoginHistoryList implements Serializable {

    private List<LoginHistoryItem> historys;

    public List<LoginHistoryItem> getHistorys() {
        return historys;
    }
}
