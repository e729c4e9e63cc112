package com.ixlavik.intelligenceportal.model.family.fee;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CompanyItem implements Serializable {

    private String confKey;
    private String confName;
    private String confCode;

    public String getConfKey() {
        return confKey;
    }

    public String getConfName() {
        return confName;
    }

    public String getConfCode() {
        return confCode;
    }
}
