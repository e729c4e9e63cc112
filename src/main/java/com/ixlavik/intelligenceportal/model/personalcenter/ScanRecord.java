package com.ixlavik.intelligenceportal.model.personalcenter;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ScanRecord implements Serializable {

    private String useDesc;
    private String createTime;

    public String getUseDesc() {
        return useDesc;
    }

    public String getCreateTime() {
        return createTime;
    }
}
