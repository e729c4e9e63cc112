package com.ixlavik.intelligenceportal.model.my.socialInsurance;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
@DatabaseTable(tableName = "InsuranceDetail")
public class InsuranceDetail implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int dbId;
    @DatabaseField
    private String _user;
    private List<InsuranceInput> input;
    private List<InsuranceOutput> output;

    public List<InsuranceInput> getInput() {
        return input;
    }

    public List<InsuranceOutput> getOutput() {
        return output;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
