package com.ixlavik.intelligenceportal.model.city.config;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class Config implements Serializable {

    private String value;
    private String key;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
