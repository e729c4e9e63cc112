package com.ixlavik.intelligenceportal.model.family;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "WaterEntity")
public class WaterEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String account;

    public String getAccount() {
        return account;
    }
}
