package com.ixlavik.intelligenceportal.model.city.blood;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class BloodPointerList implements Serializable {

    private List<BloodBcpEntity> bloodBcpEntityList;

    public List<BloodBcpEntity> getBloodBcpEntityList() {
        return bloodBcpEntityList;
    }
}
