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

    /** A map (such as json-simple's object) goes in as a nested object, not as its text. */
    @Override
    public JSONArray put(Object value) {
        super.put(value instanceof java.util.Map ? new org.json.JSONObject((java.util.Map<?, ?>) value) : value);
        return this;
    }
}
