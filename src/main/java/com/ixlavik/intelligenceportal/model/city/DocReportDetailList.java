package com.ixlavik.intelligenceportal.model.city;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class DocReportDetailList implements Serializable {

    private List<DocReportDetailItem> medicareList;

    public List<DocReportDetailItem> getMedicareList() {
        return medicareList;
    }
}
