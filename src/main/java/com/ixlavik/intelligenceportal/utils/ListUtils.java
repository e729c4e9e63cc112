package com.ixlavik.intelligenceportal.utils;

import com.google.gson.Gson;

/** Comparisons of reply beans the screens redraw only when they change. */
public final class ListUtils {

    private ListUtils() {
    }

    /** Both null, or the same content (equal JSON of their fields). */
    public static boolean isSame(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        Gson gson = new Gson();
        return a.getClass() == b.getClass() && gson.toJson(a).equals(gson.toJson(b));
    }
}
