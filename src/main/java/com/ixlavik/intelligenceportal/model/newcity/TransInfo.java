package com.ixlavik.intelligenceportal.model.newcity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class TransInfo implements Serializable {

    private String trafficIndex;
    private String trafficRate;

    public String getTrafficIndex() {
        return trafficIndex;
    }

    public String getTrafficRate() {
        return trafficRate;
    }
}
