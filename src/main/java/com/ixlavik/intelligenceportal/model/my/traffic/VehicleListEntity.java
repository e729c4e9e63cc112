package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class VehicleListEntity implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity> driverCarEntityList;

    public List<com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity> getDriverCarEntityList() {
        return driverCarEntityList;
    }
}
