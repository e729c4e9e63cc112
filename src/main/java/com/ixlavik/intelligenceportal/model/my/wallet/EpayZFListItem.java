package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class EpayZFListItem implements Serializable {

    private String keywork2;
    private String keywork1;
    private String confKey;
    private String confName;
    private String state;

    public String getKeywork2() {
        return keywork2;
    }

    public String getKeywork1() {
        return keywork1;
    }

    public String getConfKey() {
        return confKey;
    }

    public String getConfName() {
        return confName;
    }

    public String getState() {
        return state;
    }
}
