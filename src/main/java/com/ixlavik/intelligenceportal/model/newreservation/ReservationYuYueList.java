package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationYuYueList implements Serializable {

    private String returnFlag;
    private List<ReservationYuYue> reservationYuYueList;

    public String getReturnFlag() {
        return returnFlag;
    }

    public List<ReservationYuYue> getReservationYuYueList() {
        return reservationYuYueList;
    }
}
