package com.melridex.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer of /contacts/api2/history: the days ({@link #date}) with the uploads of each
 * (revision, time, device, summary) in {@link #contents}.
 */
public class LContactHistory {
    public Integer rev;
    public String date;
    public String time;
    public String device_name;
    public String summary;
    public List<LContactHistory> contents;

    public LContactHistory() {
    }

    @SuppressWarnings("unchecked")
    public LContactHistory(Map<String, Object> storage) {
        rev = (int) ModelMaps.number(storage, "rev");
        date = ModelMaps.string(storage, "date");
        time = ModelMaps.string(storage, "time");
        device_name = ModelMaps.string(storage, "device_name");
        summary = ModelMaps.string(storage, "summary");
        Object items = storage == null ? null : storage.get("contents");
        if (items instanceof List) {
            contents = new ArrayList<>();
            for (Object obj : (List<Object>) items) {
                if (obj instanceof Map) {
                    contents.add(new LContactHistory((Map<String, Object>) obj));
                }
            }
        }
    }
}
