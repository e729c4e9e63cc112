package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class UserTuijianEntity implements Serializable {

    private String createtime;
    private String username;
    private String isactivation;

    public String getCreatetime() {
        return createtime;
    }

    public String getUsername() {
        return username;
    }

    public String getIsactivation() {
        return isactivation;
    }
}
