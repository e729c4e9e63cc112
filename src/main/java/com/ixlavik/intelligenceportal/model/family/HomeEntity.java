package com.ixlavik.intelligenceportal.model.family;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "HomeEntity")
public class HomeEntity implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private int monitorStatus;
    private HomeFamilyEntity home;
    @DatabaseField
    private String _user;
    private List electricitys;
    @DatabaseField
    private String graybeardWatchers;

    public int getMonitorStatus() {
        return monitorStatus;
    }

    public HomeFamilyEntity getHome() {
        return home;
    }

    public List getElectricitys() {
        return electricitys;
    }

    public String getGraybeardWatchers() {
        return graybeardWatchers;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
