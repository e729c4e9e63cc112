package com.ixlavik.intelligenceportal.model.city;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class DocReportDetailItem implements Serializable {

    private String path;
    private String name;
    private String medinum;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getMedinum() {
        return medinum;
    }
}
