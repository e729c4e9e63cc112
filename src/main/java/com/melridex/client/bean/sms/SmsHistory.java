package com.melridex.client.bean.sms;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer of /sms_history: the SMS backups ({@link #contents}), each with its signature,
 * time, message count and device.
 */
public class SmsHistory {
    public String signature;
    public String updatetime;
    public long count;
    public String devicename;
    public List<SmsHistory> contents;

    public SmsHistory() {
    }

    @SuppressWarnings("unchecked")
    public SmsHistory(Map<String, Object> storage) {
        signature = string(storage, "signature");
        updatetime = string(storage, "updatetime");
        devicename = string(storage, "devicename");
        Object c = storage == null ? null : storage.get("count");
        count = c instanceof Number ? ((Number) c).longValue() : c == null ? 0 : Long.parseLong(c.toString());
        Object items = storage == null ? null : storage.get("contents");
        if (items instanceof List) {
            contents = new ArrayList<>();
            for (Object obj : (List<Object>) items) {
                if (obj instanceof Map) {
                    contents.add(new SmsHistory((Map<String, Object>) obj));
                }
            }
        }
    }

    static String string(Map<String, Object> storage, String key) {
        Object obj = storage == null ? null : storage.get(key);
        return obj == null ? null : obj.toString();
    }
}
