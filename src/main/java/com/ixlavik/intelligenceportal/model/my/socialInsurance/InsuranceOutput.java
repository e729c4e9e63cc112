package com.ixlavik.intelligenceportal.model.my.socialInsurance;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class InsuranceOutput implements Serializable {

    private String _user;
    private com.ixlavik.intelligenceportal.model.my.socialInsurance.InsuranceOutputData data;

    public com.ixlavik.intelligenceportal.model.my.socialInsurance.InsuranceOutputData getData() {
        return data;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
