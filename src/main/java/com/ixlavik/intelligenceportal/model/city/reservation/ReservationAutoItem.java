package com.ixlavik.intelligenceportal.model.city.reservation;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationAutoItem implements Serializable {

    private String docName;
    private String hosName;
    private String depName;
    private String hosCode;
    private String depId;
    private String docId;

    public String getDocName() {
        return docName;
    }

    public String getHosName() {
        return hosName;
    }

    public String getDepName() {
        return depName;
    }

    public String getHosCode() {
        return hosCode;
    }

    public String getDepId() {
        return depId;
    }

    public String getDocId() {
        return docId;
    }
}
