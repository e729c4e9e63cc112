/*
 * Reads a string value from a JSONObject, returning "" for a null object, an empty key, a missing
 * key, an explicit JSON null, or any JSONException; non-string values come back as getString's
 * string form.
 */
package com.mivaro.epafusion.cookie;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {

    public static String optStringOrEmpty(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key))
            return "";
        String value = "";
        try {
            if (json.isNull(key))
                value = "";
            else
                value = json.getString(key);
        } catch (JSONException me) {
            value = "";
        }
        return value;
    }

}
