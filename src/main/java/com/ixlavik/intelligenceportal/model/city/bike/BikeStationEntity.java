package com.ixlavik.intelligenceportal.model.city.bike;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BikeStationEntity implements Serializable {

    private String arailableCount;
    private String vacanciesCount;
    private String id;
    private String stationName;
    private String areaName;
    private String latitude;
    private String longitude;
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
