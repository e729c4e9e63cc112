package com.ixlavik.intelligenceportal.model.city.reservation;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationDoctorHaoList implements Serializable {

    private String doctorState;
    private String isSeg;
    private List<com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctorHao> reservationDoctorHaoList;

    public String getDoctorState() {
        return doctorState;
    }

    public String getIsSeg() {
        return isSeg;
    }

    public List<com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctorHao> getReservationDoctorHaoList() {
        return reservationDoctorHaoList;
    }
}
