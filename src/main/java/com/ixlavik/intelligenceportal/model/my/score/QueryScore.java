package com.ixlavik.intelligenceportal.model.my.score;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class QueryScore implements Serializable {

    private String totalScore;

    public String getTotalScore() {
        return totalScore;
    }
}
