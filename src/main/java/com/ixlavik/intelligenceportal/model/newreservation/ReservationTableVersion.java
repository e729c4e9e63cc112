package com.ixlavik.intelligenceportal.model.newreservation;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ReservationTableVersion implements Serializable {


}
