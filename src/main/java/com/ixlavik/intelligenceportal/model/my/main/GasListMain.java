package com.ixlavik.intelligenceportal.model.my.main;

import com.ixlavik.intelligenceportal.model.family.FeeEntity;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GasListMain implements Serializable {

    private List<FeeEntity> gasFeeList;
    private String familyId;
    private boolean dataFromNet;

    public List<FeeEntity> getGasFeeList() {
        return gasFeeList;
    }

    public String getFamilyId() {
        return familyId;
    }

    public boolean isDataFromNet() {
        return dataFromNet;
    }
}
