package com.ixlavik.intelligenceportal.model.family.newcommunity.doctor;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class DoctorData implements Serializable {

    private String DATA;

    public String getDATA() {
        return DATA;
    }
}
