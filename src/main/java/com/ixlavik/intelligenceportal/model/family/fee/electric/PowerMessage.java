package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerMessage implements Serializable {

    private String sendTime;
    private List body;
    private String title;
    private String typeString;

    public String getSendTime() {
        return sendTime;
    }

    public List getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeString() {
        return typeString;
    }
}
