package com.ixlavik.intelligenceportal.model.city.citymedic;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MediEntity implements Serializable {

    private String MEDI_NAME;

    public String getMEDI_NAME() {
        return MEDI_NAME;
    }
}
