package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationDetailEntity implements Serializable {

    private String schCode;
    private String schState;
    private String workDate;
    private String workTime;
    private String startTime;
    private String endTime;
    private String takeTime;
    private String secCode;

    public String getSchCode() {
        return schCode;
    }

    public String getSchState() {
        return schState;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public String getSecCode() {
        return secCode;
    }
}
