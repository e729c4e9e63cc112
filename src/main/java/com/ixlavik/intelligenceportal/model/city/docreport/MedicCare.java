package com.ixlavik.intelligenceportal.model.city.docreport;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MedicCare implements Serializable {

    private String name;
    private String medinum;
    private String path;

    public String getName() {
        return name;
    }

    public String getMedinum() {
        return medinum;
    }

    public String getPath() {
        return path;
    }
}
