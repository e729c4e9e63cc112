package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HistoryTodayList implements Serializable {

    private String historyTodayList;

    public String getHistoryTodayList() {
        return historyTodayList;
    }
}
