package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WaterEntity implements Serializable {

    private String account;

    public String getAccount() {
        return account;
    }
}
