package com.ixlavik.intelligenceportal_demo.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string dictionary (templates, versions, cached replies, flags), kept in the "data"
 * preferences the application also uses. A user value is stored under the signed-in user's id
 * followed by the key, as IpApplication.getSPData/setSPData store theirs.
 */
public final class PreferenceStore {

    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public static PreferenceStore from(Context context) {
        return getInstance(context);
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return get(key);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getStoredString(String key) {
        return get(key);
    }

    public String load(String key) {
        return get(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void putValue(String key, String value) {
        put(key, value);
    }

    public void save(String key, String value) {
        put(key, value);
    }

    public String getUserValue(String key) {
        return get(userKey(key));
    }

    public void putUserValue(String key, String value) {
        put(userKey(key), value);
    }

    public void setLocalString(String key, String value) {
        putUserValue(key, value);
    }

    public String getLocalString(String key) {
        return getUserValue(key);
    }

    public void saveString(String key, String value) {
        put(key, value);
    }

    private String userKey(String key) {
        return prefs.getString("userId", "") + key;
    }
}
