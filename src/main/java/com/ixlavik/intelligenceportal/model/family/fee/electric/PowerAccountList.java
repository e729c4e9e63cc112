package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerAccountList implements Serializable {

    private List<PowerAccount> powerBingList;

    public List<PowerAccount> getPowerBingList() {
        return powerBingList;
    }
}
