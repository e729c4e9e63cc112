package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodBankTotalEntity implements Serializable {

    private BloodStatusEntity bloodStatusEntity;
    private List<BloodBankEntity> bloodBankEntityList;

    public BloodStatusEntity getBloodStatusEntity() {
        return bloodStatusEntity;
    }

    public List<BloodBankEntity> getBloodBankEntityList() {
        return bloodBankEntityList;
    }
}
