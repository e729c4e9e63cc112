package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerFeePlaceList implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.family.fee.electric.PowerFeePlaceItem> powerFeePlaceList;

    public List<com.ixlavik.intelligenceportal.model.family.fee.electric.PowerFeePlaceItem> getPowerFeePlaceList() {
        return powerFeePlaceList;
    }
}
