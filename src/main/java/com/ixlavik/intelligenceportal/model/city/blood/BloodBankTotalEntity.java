package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodBankTotalEntity implements Serializable {

    private BloodStatusEntity bloodStatusEntity;
    private String bloodBankEntityList;

    public BloodStatusEntity getBloodStatusEntity() {
        return bloodStatusEntity;
    }

    public String getBloodBankEntityList() {
        return bloodBankEntityList;
    }
}
