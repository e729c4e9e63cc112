package com.ixlavik.intelligenceportal.model.family.fee.water;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WaterAccountList implements Serializable {

    private List<WaterInfo> details;
    private String familyId;
    private boolean dataFromNet;

    public List<WaterInfo> getDetails() {
        return details;
    }

    public String getFamilyId() {
        return familyId;
    }

    public boolean isDataFromNet() {
        return dataFromNet;
    }
}
