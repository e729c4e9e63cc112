package com.melridex.client.model;

import java.util.Map;

/**
 * The answer of /contacts/api2/count and /contacts/api2/upload: how many contacts the cloud
 * holds, its revision and whether the upload was taken.
 */
public class LContactCount {
    public boolean state;
    public int count;
    public int rev;
    public boolean option;
    public String time;

    public LContactCount() {
    }

    public LContactCount(Map<String, Object> storage) {
        state = ModelMaps.bool(storage, "state");
        count = (int) ModelMaps.number(storage, "count");
        rev = (int) ModelMaps.number(storage, "rev");
        option = ModelMaps.bool(storage, "option");
        time = ModelMaps.string(storage, "time");
    }
}
