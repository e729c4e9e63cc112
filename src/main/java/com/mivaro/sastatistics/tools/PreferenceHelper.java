package com.mivaro.sastatistics.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Persisted state of the analytics SDK (its own SharedPreferences file): plain values, and JSON
 * lists that events are appended to until a send removes them.
 */
public final class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor pending;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("mivaro_sa_statistics", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public synchronized void put(String key, Object value) {
        putNoCommit(key, value);
        commit();
    }

    public synchronized void putNoCommit(String key, Object value) {
        if (pending == null) {
            pending = prefs.edit();
        }
        pending.putString(key, String.valueOf(value));
    }

    public synchronized void commit() {
        if (pending != null) {
            pending.commit();
            pending = null;
        }
    }

    public synchronized void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public synchronized <T> void addToList(String key, T item, Class<T> cls) {
        List<T> items = new ArrayList<T>();
        items.add(item);
        addToList(key, items, cls);
    }

    public synchronized <T> void addToList(String key, List<T> items, Class<T> cls) {
        List<T> list = new ArrayList<T>(JsonUtil.fromJsonList(get(key, ""), cls));
        list.addAll(items);
        prefs.edit().putString(key, JsonUtil.toJson(list)).commit();
    }
}
