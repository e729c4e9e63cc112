package com.ixlavik.intelligenceportal.model.city.plug;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PlugVersionList implements Serializable {

    private List<PlugVersion> plugList;

    public List<PlugVersion> getPlugList() {
        return plugList;
    }
}
