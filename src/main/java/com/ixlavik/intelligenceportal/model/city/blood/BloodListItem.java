package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodListItem implements Serializable {

    private String colBlood;
    private String colTime;
    private String colType;
    private String num;

    public String getColBlood() {
        return colBlood;
    }

    public String getColTime() {
        return colTime;
    }

    public void setColBlood(String colBlood) {
        this.colBlood = colBlood;
    }

    public void setColTime(String colTime) {
        this.colTime = colTime;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
