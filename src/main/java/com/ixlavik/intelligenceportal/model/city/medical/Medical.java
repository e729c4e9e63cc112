package com.ixlavik.intelligenceportal.model.city.medical;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class Medical implements Serializable {

    private List<MedicalEntity> medis;

    public List<MedicalEntity> getMedis() {
        return medis;
    }
}
