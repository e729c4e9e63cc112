package com.ixlavik.intelligenceportal.model.my.gongjijin;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FundBaseInfo implements Serializable {

    private String _user;

    public void set_user(String _user) {
        this._user = _user;
    }
}
