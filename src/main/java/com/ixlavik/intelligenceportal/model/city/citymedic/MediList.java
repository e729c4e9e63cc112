package com.ixlavik.intelligenceportal.model.city.citymedic;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MediList implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.city.citymedic.MediEntity> medis;

    public List<com.ixlavik.intelligenceportal.model.city.citymedic.MediEntity> getMedis() {
        return medis;
    }
}
