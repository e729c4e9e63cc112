package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodBankEntity implements Serializable {

    private String bloodName;
    private String phone;
    private String location;
    private String latitude;
    private String longitude;

    public String getBloodName() {
        return bloodName;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
