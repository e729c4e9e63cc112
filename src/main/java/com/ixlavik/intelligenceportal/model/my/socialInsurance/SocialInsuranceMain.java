package com.ixlavik.intelligenceportal.model.my.socialInsurance;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialInsuranceMain implements Serializable {

    private String _user;
    private SocialItem pension;
    private SocialItem medical;
    private SocialItem unemployment;
    private SocialItem injury;
    private SocialItem bear;

    public SocialItem getPension() {
        return pension;
    }

    public SocialItem getMedical() {
        return medical;
    }

    public SocialItem getUnemployment() {
        return unemployment;
    }

    public SocialItem getInjury() {
        return injury;
    }

    public SocialItem getBear() {
        return bear;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
