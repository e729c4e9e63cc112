package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MyCalendarList implements Serializable {

    private List<MyCalendarEntity> myCalendarList;

    public List<MyCalendarEntity> getMyCalendarList() {
        return myCalendarList;
    }
}
