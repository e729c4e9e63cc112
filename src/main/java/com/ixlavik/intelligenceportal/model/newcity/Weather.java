package com.ixlavik.intelligenceportal.model.newcity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class Weather implements Serializable {

    private String code;
    private String nightTemper;
    private String dayTemper;
    private String aqi;

    public String getCode() {
        return code;
    }

    public String getNightTemper() {
        return nightTemper;
    }

    public String getDayTemper() {
        return dayTemper;
    }

    public String getAqi() {
        return aqi;
    }
}
