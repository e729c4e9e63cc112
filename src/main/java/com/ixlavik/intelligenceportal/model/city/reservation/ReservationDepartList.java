package com.ixlavik.intelligenceportal.model.city.reservation;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationDepartList implements Serializable {


}
