package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HistoryTodayList implements Serializable {

    private List<HistoryTodayEntity> historyTodayList;

    public List<HistoryTodayEntity> getHistoryTodayList() {
        return historyTodayList;
    }
}
