package com.ixlavik.intelligenceportal.model.city.config;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GuideConfig implements Serializable {

    private String picName;
    private String startTime;
    private String endTime;

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
