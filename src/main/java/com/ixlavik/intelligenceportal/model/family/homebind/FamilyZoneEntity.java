package com.ixlavik.intelligenceportal.model.family.homebind;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FamilyZoneEntity implements Serializable {

    private String districtName;

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
