package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerAccount implements Serializable {

    private String status;
    private String zhh;
    private String busitime;
    private String busiid;
    private String arrearage;

    public String getStatus() {
        return status;
    }

    public String getZhh() {
        return zhh;
    }

    public String getBusitime() {
        return busitime;
    }

    public String getBusiid() {
        return busiid;
    }

    public String getArrearage() {
        return arrearage;
    }
}
