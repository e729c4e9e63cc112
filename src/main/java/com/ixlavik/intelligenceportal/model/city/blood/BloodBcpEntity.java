package com.ixlavik.intelligenceportal.model.city.blood;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "BloodBcpEntity")
public class BloodBcpEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String pointName;
    @DatabaseField
    private String location;
    @DatabaseField
    private String telePhone;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPointName() {
        return pointName;
    }

    public String getLocation() {
        return location;
    }

    public String getTelePhone() {
        return telePhone;
    }
}
