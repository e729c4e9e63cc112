package com.ixlavik.intelligenceportal.model.personalcenter;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ScanRecordList implements Serializable {

    private List<ScanRecord> resp;

    public List<ScanRecord> getResp() {
        return resp;
    }
}
