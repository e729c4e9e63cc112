package com.ixlavik.intelligenceportal.model.family.newcommunity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReturnInfoEntity implements Serializable {

    private String GLGUID;
    private String ROWGUID;
    private String OFFICETEL;
    private String MOBILEPHONE;
    private String NAME;
    private String ADDRESS;

    public String getGLGUID() {
        return GLGUID;
    }

    public String getROWGUID() {
        return ROWGUID;
    }

    public String getOFFICETEL() {
        return OFFICETEL;
    }

    public String getMOBILEPHONE() {
        return MOBILEPHONE;
    }

    public String getNAME() {
        return NAME;
    }

    public String getADDRESS() {
        return ADDRESS;
    }
}
