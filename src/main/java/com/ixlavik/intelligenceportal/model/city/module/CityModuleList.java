package com.ixlavik.intelligenceportal.model.city.module;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CityModuleList implements Serializable {

    private List<CityModuleEntity> moduleList;
    private String menuVersion;

    public List<CityModuleEntity> getModuleList() {
        return moduleList;
    }

    public String getMenuVersion() {
        return menuVersion;
    }
}
