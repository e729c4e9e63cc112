package com.ixlavik.intelligenceportal_demo.model;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NamePair implements Serializable {

    public String imageUrl;
    public String key;
}
