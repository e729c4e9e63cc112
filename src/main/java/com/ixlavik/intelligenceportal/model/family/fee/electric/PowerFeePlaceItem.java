package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerFeePlaceItem implements Serializable {

    private String placeName;
    private String address;
    private String phoneNumber;
    private String latitude;
    private String longitude;

    public String getPlaceName() {
        return placeName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
