package com.ixlavik.intelligenceportal.model.family.fee;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CompanyList implements Serializable {

    private List<CompanyItem> configEntityList;

    public List<CompanyItem> getConfigEntityList() {
        return configEntityList;
    }
}
