package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class Unicom implements Serializable {

    private String status;
    private String balance;

    public String getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }
}
