package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CommCalendarList implements Serializable {

    private List<MyCalendarEntity> commCalendarList;

    public List<MyCalendarEntity> getCommCalendarList() {
        return commCalendarList;
    }
}
