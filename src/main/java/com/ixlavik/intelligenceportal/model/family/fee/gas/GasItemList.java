package com.ixlavik.intelligenceportal.model.family.fee.gas;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GasItemList implements Serializable {

    private List<GasItem> gasList;

    public List<GasItem> getGasList() {
        return gasList;
    }
}
