package com.ixlavik.intelligenceportal.model.my.fund;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewFundInfoList implements Serializable {

    private List<NewFundTotalEntity> infoList;

    public List<NewFundTotalEntity> getInfoList() {
        return infoList;
    }
}
