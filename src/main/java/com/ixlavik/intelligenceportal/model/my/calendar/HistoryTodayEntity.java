package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HistoryTodayEntity implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
