package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MyTrafficViolationListParse implements Serializable {

    private String carNums;

    public String getCarNums() {
        return carNums;
    }
}
