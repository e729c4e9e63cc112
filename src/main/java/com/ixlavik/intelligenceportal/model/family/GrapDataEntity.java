package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GrapDataEntity implements Serializable {

    private int value;
    private String date;

    public int getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
