package com.ixlavik.intelligenceportal.model.family.newcommunity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class DataEntity implements Serializable {

    private String DATA;

    public String getDATA() {
        return DATA;
    }
}
