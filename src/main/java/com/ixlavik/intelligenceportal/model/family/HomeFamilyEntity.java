package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HomeFamilyEntity implements Serializable {


}
