package com.ixlavik.intelligenceportal.model.my.querysocial;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MonthJnItem implements Serializable {

    private String socialType;
    private String mohthtotal;
    private String paydate;

    public String getSocialType() {
        return socialType;
    }

    public String getMohthtotal() {
        return mohthtotal;
    }

    public String getPaydate() {
        return paydate;
    }
}
