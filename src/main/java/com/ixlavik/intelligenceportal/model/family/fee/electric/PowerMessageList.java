package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerMessageList implements Serializable {

    private boolean dataFromNet;
    private List<PowerMessage> powerMessageList;

    public boolean isDataFromNet() {
        return dataFromNet;
    }

    public List<PowerMessage> getPowerMessageList() {
        return powerMessageList;
    }
}
