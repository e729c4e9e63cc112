package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BlockDataEntity implements Serializable {

    private int dataType;
    private double value;
    private String date;

    public int getDataType() {
        return dataType;
    }

    public double getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }
}
