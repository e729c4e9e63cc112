package com.ixlavik.intelligenceportal.model.my;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class LinearDataEntity implements Serializable {

    private double lowValue;
    private double heighValue;
    private String date;

    public double getLowValue() {
        return lowValue;
    }

    public double getHeighValue() {
        return heighValue;
    }

    public String getDate() {
        return date;
    }
}
