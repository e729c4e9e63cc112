package com.ixlavik.intelligenceportal.activity.city.weather;

/** One day's AQI reading of the yearly chart: the value and the date it was taken on. */
public class Aqi4Year {
    private final int aqi;
    private final String curdate;
    private final String month;
    private final String day;

    /** month and day without a leading zero, as the chart keys them. */
    public Aqi4Year(int aqi, String curdate, String month, String day) {
        this.aqi = aqi;
        this.curdate = curdate;
        this.month = month;
        this.day = day;
    }

    public int getAqi() {
        return aqi;
    }

    public String getDay() {
        return day;
    }
}
