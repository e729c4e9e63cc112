package com.ixlavik.intelligenceportal_demo.model;

import com.ixlavik.intelligenceportal.model.city.CityMainName;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CityGroup implements Serializable {

    public String title;
    public List<CityMainName> cities;
}
