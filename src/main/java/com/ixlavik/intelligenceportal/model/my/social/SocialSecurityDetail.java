package com.ixlavik.intelligenceportal.model.my.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "SocialSecurityDetail")
public class SocialSecurityDetail implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String _user;
    private List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityNewEntity> socialSecurityEntity;
    private List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityInDetail> socialSecurityInList;
    private List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityOutDetail> socialSecurityOutList;

    public List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityNewEntity> getSocialSecurityEntity() {
        return socialSecurityEntity;
    }

    public List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityInDetail> getSocialSecurityInList() {
        return socialSecurityInList;
    }

    public List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityOutDetail> getSocialSecurityOutList() {
        return socialSecurityOutList;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
