package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MeCount implements Serializable {

    private String count;
    private String peccancyWords;

    public String getCount() {
        return count;
    }

    public String getPeccancyWords() {
        return peccancyWords;
    }
}
