package com.ixlavik.intelligenceportal.model;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WeatherIndexEntity implements Serializable {

    private String code;
    private String wdate;
    private String aqi;
    private String aqiStr;
    private String nightTemper;
    private String dayTemper;

    public String getCode() {
        return code;
    }

    public String getWdate() {
        return wdate;
    }

    public String getAqi() {
        return aqi;
    }

    public String getAqiStr() {
        return aqiStr;
    }

    public String getNightTemper() {
        return nightTemper;
    }

    public String getDayTemper() {
        return dayTemper;
    }
}
