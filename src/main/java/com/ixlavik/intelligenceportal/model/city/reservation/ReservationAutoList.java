package com.ixlavik.intelligenceportal.model.city.reservation;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationAutoList implements Serializable {

    private List<ReservationAutoItem> doctorAutoList;

    public List<ReservationAutoItem> getDoctorAutoList() {
        return doctorAutoList;
    }
}
