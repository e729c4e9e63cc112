package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MeNewEntity implements Serializable {

    private String count;
    private String dlicense;
    private MeInfo meInfo;
    private String totalScore;
    private List homes;
    private String calendarCount;

    public String getCount() {
        return count;
    }

    public String getDlicense() {
        return dlicense;
    }

    public MeInfo getMeInfo() {
        return meInfo;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public List getHomes() {
        return homes;
    }

    public String getCalendarCount() {
        return calendarCount;
    }
}
