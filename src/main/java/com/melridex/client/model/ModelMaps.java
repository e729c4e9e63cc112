package com.melridex.client.model;

import java.util.Map;

/**
 * Reads plain values out of a JSON answer.
 */
final class ModelMaps {

    private ModelMaps() {
    }

    static String string(Map<String, Object> storage, String key) {
        Object obj = storage == null ? null : storage.get(key);
        return obj == null ? null : obj.toString();
    }

    static long number(Map<String, Object> storage, String key) {
        Object obj = storage == null ? null : storage.get(key);
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof String) {
            try {
                return Long.parseLong(((String) obj).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj ? 1 : 0;
        }
        return 0;
    }

    static boolean bool(Map<String, Object> storage, String key) {
        Object obj = storage == null ? null : storage.get(key);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return number(storage, key) != 0;
    }
}
