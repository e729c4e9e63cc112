package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class DriverCarEntity implements Serializable {

    private String fdjh;
    private String driverCarType;
    private String checkState;
    private String iscuur;
    private String id;
    private String driverCarId;
    private String bandingAccount;
    private String inspectionTime;
    private List<com.ixlavik.intelligenceportal.model.my.traffic.PeccancyEntity> peccancyEntityList;

    public String getFdjh() {
        return fdjh;
    }

    public String getDriverCarType() {
        return driverCarType;
    }

    public String getCheckState() {
        return checkState;
    }

    public String getIscuur() {
        return iscuur;
    }

    public String getId() {
        return id;
    }

    public String getDriverCarId() {
        return driverCarId;
    }

    public String getBandingAccount() {
        return bandingAccount;
    }

    public String getInspectionTime() {
        return inspectionTime;
    }

    public List<com.ixlavik.intelligenceportal.model.my.traffic.PeccancyEntity> getPeccancyEntityList() {
        return peccancyEntityList;
    }
}
