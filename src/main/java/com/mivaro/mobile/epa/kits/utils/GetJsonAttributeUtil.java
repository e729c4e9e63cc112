package com.mivaro.mobile.epa.kits.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of nested JSON: null when the object or the key is missing or of another type.
 */
public final class GetJsonAttributeUtil {
    private GetJsonAttributeUtil() {
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
