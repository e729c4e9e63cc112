package com.garneren.lib.base.event;

import java.util.HashMap;
import java.util.Map;

/** An EventBus message: its action (also read as type) and its data. */
public class EventMessage {
    public final String action;
    public final String type;
    private final Map<String, Object> data = new HashMap<>();

    public EventMessage(String action) {
        this.action = action;
        this.type = action;
    }

    public EventMessage put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
