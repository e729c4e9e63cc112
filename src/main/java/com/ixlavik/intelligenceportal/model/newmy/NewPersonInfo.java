package com.ixlavik.intelligenceportal.model.newmy;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewPersonInfo implements Serializable {

    private String person;
    private String gRankInfo;
    private String gRankCount;

    public String getPerson() {
        return person;
    }

    public String getgRankInfo() {
        return gRankInfo;
    }

    public String getgRankCount() {
        return gRankCount;
    }
}
