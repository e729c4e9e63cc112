package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GrapDataEntity implements Serializable {

    private double value;
    private String date;

    public double getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
