package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GasListMain implements Serializable {

    private List gasFeeList;
    private String familyId;
    private boolean dataFromNet;

    public List getGasFeeList() {
        return gasFeeList;
    }

    public String getFamilyId() {
        return familyId;
    }

    public boolean isDataFromNet() {
        return dataFromNet;
    }
}
