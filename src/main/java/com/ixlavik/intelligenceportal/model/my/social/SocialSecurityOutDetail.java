package com.ixlavik.intelligenceportal.model.my.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "SocialSecurityOutDetail")
public class SocialSecurityOutDetail implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String _user;

    public void set_user(String _user) {
        this._user = _user;
    }
}
