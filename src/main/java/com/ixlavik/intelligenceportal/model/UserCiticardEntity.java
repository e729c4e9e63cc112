package com.ixlavik.intelligenceportal.model;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class UserCiticardEntity implements Serializable {

    private String userName;

    public String getUserName() {
        return userName;
    }
}
