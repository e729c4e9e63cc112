package com.ixlavik.intelligenceportal.model.family;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "HomeFamilyEntity")
public class HomeFamilyEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String familyId;
    @DatabaseField
    private String _user;

    public String getFamilyId() {
        return familyId;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
