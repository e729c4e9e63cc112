/*
 * Stores search history in the private preferences file spName and turns it into autocomplete
 * suggestions. Under each key, saveSearchRecord keeps a JSON object that maps the same key to an
 * array of values, with the newest value last. loadRecords returns count-indexed entries followed
 * by up to 20 JSON values, newest first, and createAdapter wraps that list in an ArrayAdapter. The
 * static methods use the preferences set by getInstance, so getInstance must be called first.
 */
package com.ixlavik.intelligenceportal.utils.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import com.ixlavik.intelligenceportal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchHistory {
    private static SearchHistory instance;
    private static SharedPreferences preferences;
    private final Context context;

    private SearchHistory(Context context) {
        this.context = context;
    }

    /**
     * The singleton keeps its first caller's context, but the preferences handle is reopened with
     * each caller's context.
     */
    public static SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }
        preferences = context.getSharedPreferences("spName", Context.MODE_PRIVATE);
        return instance;
    }

    public static void saveSearchRecord(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        String existing = preferences.getString(key, "");
        try {
            JSONObject jsonObject;
            JSONArray jsonArray = new JSONArray();
            // With nothing stored, a new object and array are used. Otherwise old entries equal to
            // value are dropped before value is appended, so [a, b, c] saved with b becomes [a, c,
            // b].
            if ("".equals(existing)) {
                jsonObject = new JSONObject();
                jsonArray = new JSONArray();
            } else {
                jsonObject = new JSONObject(existing);
                JSONArray jsonArray2 = jsonObject.optJSONArray(key);
                for (int i = 0; i < jsonArray2.length(); i++) {
                    if (!jsonArray2.get(i).equals(value)) {
                        jsonArray.put(jsonArray2.get(i));
                    }
                }
            }
            jsonArray.put(value);
            jsonObject.put(key, jsonArray);
            editor.putString(key, jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<String> loadRecords(String prefixKey, String countKey) {
        int oldSize = preferences.getInt(countKey, 0);
        List<String> records = new ArrayList<String>();
        for (int i = 0; i < oldSize; i++) {
            // The indexed entries prefixKey+0 through prefixKey+(count-1) come first and are not
            // limited to 20.
            records.add(preferences.getString(prefixKey + i, ""));
        }

        String jsonStr = preferences.getString(prefixKey, "");
        try {
            // An empty stored string makes this constructor throw, so the catch leaves only the
            // indexed entries in the result.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.optJSONArray(prefixKey);
            int length = jsonArray.length();
            int limit = length > 20 ? 20 : length;
            for (int i = 0; i < limit; i++) {
                // Reads backwards from the end, so with 25 stored values, indices 24 down to 5 are
                // returned.
                records.add(jsonArray.optString(length - i - 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    public final ArrayAdapter<String> createAdapter(String prefixKey, String countKey) {
        List<String> records = loadRecords(prefixKey, countKey);
        String[] array = new String[records.size()];
        if (records.size() != 0) {
            for (int i = 0; i < records.size(); i++) {
                array[i] = records.get(i);
            }
        }
        return new ArrayAdapter<String>(context, R.layout.autocomplete, array);
    }
}
