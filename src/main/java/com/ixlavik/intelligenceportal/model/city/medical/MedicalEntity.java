package com.ixlavik.intelligenceportal.model.city.medical;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "MedicalEntity")
public class MedicalEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
}
