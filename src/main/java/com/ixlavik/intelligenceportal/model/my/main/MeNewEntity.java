package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MeNewEntity implements Serializable {

    private MeCount count;
    private Dlicense dlicense;
    private MeInfo meInfo;
    private String totalScore;
    private List<com.ixlavik.intelligenceportal.model.family.HomeEntity> homes;
    private String calendarCount;

    public MeCount getCount() {
        return count;
    }

    public Dlicense getDlicense() {
        return dlicense;
    }

    public MeInfo getMeInfo() {
        return meInfo;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public List<com.ixlavik.intelligenceportal.model.family.HomeEntity> getHomes() {
        return homes;
    }

    public String getCalendarCount() {
        return calendarCount;
    }
}
