package com.ixlavik.intelligenceportal.model.family.fee.water;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WaterInfoDetail implements Serializable {

    private com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo waterInfo;

    public com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo getWaterInfo() {
        return waterInfo;
    }
}
