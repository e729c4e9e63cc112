package com.melridex.client.org.json;

import org.json.JSONException;

/**
 * The client library's copy of org.json's JSONObject: the platform's class under this name.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }
}
