package com.ixlavik.intelligenceportal.model.my.social;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialList implements Serializable {

    private List<SocialSecurityDetail> infoList;
    private String _user;

    public List<SocialSecurityDetail> getInfoList() {
        return infoList;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
