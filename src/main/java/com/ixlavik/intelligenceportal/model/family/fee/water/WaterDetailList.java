package com.ixlavik.intelligenceportal.model.family.fee.water;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WaterDetailList extends CacheableEntity implements Serializable {

    private List<WaterFee> waterDetails;

    public List<WaterFee> getWaterDetails() {
        return waterDetails;
    }
}
