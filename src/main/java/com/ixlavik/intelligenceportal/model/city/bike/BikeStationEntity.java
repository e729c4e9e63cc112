package com.ixlavik.intelligenceportal.model.city.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "BikeStationEntity")
public class BikeStationEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String arailableCount;
    @DatabaseField
    private String vacanciesCount;
    @DatabaseField
    private String id;
    @DatabaseField
    private String stationName;
    @DatabaseField
    private String areaName;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String areaid;

    public String getId() {
        return id;
    }

    public String getArailableCount() {
        return arailableCount;
    }

    public String getVacanciesCount() {
        return vacanciesCount;
    }

    public String getStationName() {
        return stationName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setArailableCount(String arailableCount) {
        this.arailableCount = arailableCount;
    }

    public void setVacanciesCount(String vacanciesCount) {
        this.vacanciesCount = vacanciesCount;
    }
}
