package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class RoleEntity implements Serializable {

    private String key;

    public String getKey() {
        return key;
    }
}
