package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class LicenseListEntity implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.my.traffic.LicenseEntity> dLicenseEntities;

    public List<com.ixlavik.intelligenceportal.model.my.traffic.LicenseEntity> getdLicenseEntities() {
        return dLicenseEntities;
    }
}
