package com.ixlavik.intelligenceportal.model.my.socialInsurance;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "SocialInsuranceMain")
public class SocialInsuranceMain implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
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
