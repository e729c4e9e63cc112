package com.ixlavik.intelligenceportal.model.family.newcommunity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MessageEntity implements Serializable {

    private String ROWGUID;
    private String INFOTITLE;
    private String INFOPUBLISHTIME;

    public String getROWGUID() {
        return ROWGUID;
    }

    public String getINFOTITLE() {
        return INFOTITLE;
    }

    public String getINFOPUBLISHTIME() {
        return INFOPUBLISHTIME;
    }
}
