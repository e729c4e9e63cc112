package com.ixlavik.intelligenceportal.model.my.gongjijin;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "GongjijinMain")
public class GongjijinMain implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String _user;
    private FundBaseInfo fundBaseInfo;

    public FundBaseInfo getFundBaseInfo() {
        return fundBaseInfo;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
