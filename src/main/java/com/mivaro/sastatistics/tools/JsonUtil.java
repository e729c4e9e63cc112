package com.mivaro.sastatistics.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON conversions of the analytics SDK (Gson): objects to and from JSON text, lists, and flat
 * string maps. Bad or empty input gives null, an empty list or an empty map.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            for (com.google.gson.JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(GSON.fromJson(e, cls));
            }
        } catch (RuntimeException e) {
            list.clear();
        }
        return list;
    }

    public static Map<String, String> getMapFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            Map<String, String> map = GSON.fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
            return map == null ? new HashMap<>() : map;
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }

    public static Map<String, Object> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            Map<String, Object> map = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
            return map == null ? new HashMap<>() : map;
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }

    /** The key's text, "" when the object or the key is missing. */
    public static String getString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key);
    }
}
