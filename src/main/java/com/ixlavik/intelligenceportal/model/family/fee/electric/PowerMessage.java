package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerMessage implements Serializable {

    private String sendTime;
    private String body;
    private String title;
    private String typeString;

    public String getSendTime() {
        return sendTime;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeString() {
        return typeString;
    }
}
