package com.ixlavik.intelligenceportal.model.newcity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BondInfo implements Serializable {

    private String index;
    private String rate;

    public String getIndex() {
        return index;
    }

    public String getRate() {
        return rate;
    }
}
