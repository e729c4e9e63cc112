package com.ixlavik.intelligenceportal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "WeatherIndexEntity")
public class WeatherIndexEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String code;
    @DatabaseField
    private String wdate;
    @DatabaseField
    private String aqi;
    @DatabaseField
    private String aqiStr;
    @DatabaseField
    private String nightTemper;
    @DatabaseField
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
