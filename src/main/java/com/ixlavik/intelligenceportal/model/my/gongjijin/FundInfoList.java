package com.ixlavik.intelligenceportal.model.my.gongjijin;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FundInfoList implements Serializable {

    private List<FundNewInfoEntity> infoList;
    private String _user;

    public List<FundNewInfoEntity> getInfoList() {
        return infoList;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
