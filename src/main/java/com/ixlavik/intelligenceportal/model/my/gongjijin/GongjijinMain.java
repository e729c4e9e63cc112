package com.ixlavik.intelligenceportal.model.my.gongjijin;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GongjijinMain implements Serializable {

    private String _user;
    private FundBaseInfo fundBaseInfo;

    public FundBaseInfo getFundBaseInfo() {
        return fundBaseInfo;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
