package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HomeListEntity implements Serializable {

    private List<HomeEntity> homes;

    public List<HomeEntity> getHomes() {
        return homes;
    }
}
