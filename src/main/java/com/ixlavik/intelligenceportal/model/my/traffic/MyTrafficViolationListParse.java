package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MyTrafficViolationListParse implements Serializable {

    private List<CarNum> carNums;

    public List<CarNum> getCarNums() {
        return carNums;
    }
}
