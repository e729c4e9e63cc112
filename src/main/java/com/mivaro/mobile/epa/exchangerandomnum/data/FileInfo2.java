/*
 * Holds one entry of the freeze-detail files array: the code, name and file strings, read with
 * optString so missing keys give "". A null object leaves all three at their "" defaults, and each
 * getter returns "" for a null or empty value.
 */
package com.mivaro.mobile.epa.exchangerandomnum.data;

import android.text.TextUtils;

import com.mivaro.mobile.epa.exchangerandomnum.connector.IFileMsg;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class  FileInfo2 implements IFileMsg {

    private String code = "";
    private String name = "";
    private String file = "";


    public FileInfo2() {

    }

    public FileInfo2(JSONObject jsonObject) {
        // The field initializers have already set "" before parse runs, so a failed or skipped
        // parse still leaves non-null values.
        this();
        try {
            parse(jsonObject);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        code = jsonObject.optString("code");
        name = jsonObject.optString("name");
        file = jsonObject.optString("file");
    }

    @Override
    public String getCode() {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        return code;
    }

    @Override
    public String getFile() {
        if (TextUtils.isEmpty(file)) {
            return "";
        }
        return file;
    }

    @Override
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }
}
