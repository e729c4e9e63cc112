package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class UnicomEntity implements Serializable {

    private Unicom unicom;

    public Unicom getUnicom() {
        return unicom;
    }
}
