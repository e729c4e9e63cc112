package com.ixlavik.intelligenceportal.model.my.traffic;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "CarNum")
public class CarNum implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
}
