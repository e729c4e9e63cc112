package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ActivityOneItem implements Serializable {

    private String activityMark;
    private String activityURL;

    public String getActivityMark() {
        return activityMark;
    }

    public String getActivityURL() {
        return activityURL;
    }
}
