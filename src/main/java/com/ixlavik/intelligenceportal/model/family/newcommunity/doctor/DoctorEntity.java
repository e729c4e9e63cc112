package com.ixlavik.intelligenceportal.model.family.newcommunity.doctor;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class DoctorEntity implements Serializable {

    private String NAME;

    public String getNAME() {
        return NAME;
    }
}
