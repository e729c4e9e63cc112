package com.ixlavik.intelligenceportal.model.city.module;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CityModuleEntity implements Serializable {

    private String MOUDLETYPE;
    private String KEY;
    private boolean needGuard;
    private String VALUE;
    private String MODULEID;
    private String CITYCLASSID;
    private String MOUDLEURL;
    private String NEEDTIP;
    private String CLASSID;
    private boolean needTipDetail;
    private String TIPDETAIL;
    private String MOUDLEPIC;
    private boolean needShare;
    private String SHAREDETAIL;
    private String ISVERIFICATION;

    public String getMOUDLETYPE() {
        return MOUDLETYPE;
    }

    public String getKEY() {
        return KEY;
    }

    public boolean isNeedGuard() {
        return needGuard;
    }

    public String getVALUE() {
        return VALUE;
    }

    public String getMODULEID() {
        return MODULEID;
    }

    public String getCITYCLASSID() {
        return CITYCLASSID;
    }

    public String getMOUDLEURL() {
        return MOUDLEURL;
    }

    public String getNEEDTIP() {
        return NEEDTIP;
    }

    public String getCLASSID() {
        return CLASSID;
    }

    public boolean isNeedTipDetail() {
        return needTipDetail;
    }

    public String getTIPDETAIL() {
        return TIPDETAIL;
    }

    public String getMOUDLEPIC() {
        return MOUDLEPIC;
    }

    public boolean isNeedShare() {
        return needShare;
    }

    public String getSHAREDETAIL() {
        return SHAREDETAIL;
    }

    public String getISVERIFICATION() {
        return ISVERIFICATION;
    }
}
