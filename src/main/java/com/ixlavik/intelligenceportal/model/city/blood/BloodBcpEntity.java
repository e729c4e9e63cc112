package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodBcpEntity implements Serializable {

    private String latitude;
    private String longitude;
    private String pointName;
    private String location;
    private String telePhone;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPointName() {
        return pointName;
    }

    public String getLocation() {
        return location;
    }

    public String getTelePhone() {
        return telePhone;
    }
}
