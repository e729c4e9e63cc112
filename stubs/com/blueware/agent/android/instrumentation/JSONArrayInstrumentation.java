/* Stand-in for the OneAPM agent's instrumentation wrapper (vendor monitoring SDK): measures nothing and hands the call on. */
package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public final class JSONArrayInstrumentation {
    private JSONArrayInstrumentation() {
    }

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
