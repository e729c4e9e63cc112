package com.melridex.client.org.json;

import org.json.JSONException;

/**
 * The client library's copy of org.json's JSONArray: the platform's class under this name.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String json) throws JSONException {
        super(json);
    }
}
