package com.ixlavik.intelligenceportal.model.my.gongjijin;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "FundInfoList")
public class FundInfoList implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    private List<FundNewInfoEntity> infoList;
    @DatabaseField
    private String _user;

    public List<FundNewInfoEntity> getInfoList() {
        return infoList;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
