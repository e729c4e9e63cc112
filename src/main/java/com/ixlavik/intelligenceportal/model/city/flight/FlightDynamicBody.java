package com.ixlavik.intelligenceportal.model.city.flight;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FlightDynamicBody implements Serializable {

    private List<Flights> flights;

    public List<Flights> getFlights() {
        return flights;
    }
}
