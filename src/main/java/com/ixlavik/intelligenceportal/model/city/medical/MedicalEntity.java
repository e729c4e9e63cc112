package com.ixlavik.intelligenceportal.model.city.medical;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MedicalEntity implements Serializable {


}
