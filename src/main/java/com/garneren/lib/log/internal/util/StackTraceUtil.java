package com.garneren.lib.log.internal.util;

import java.util.ArrayList;
import java.util.List;

public final class StackTraceUtil {
    private StackTraceUtil() {
    }

    /**
     * Drops the frames of the log library itself (and those whose class starts with filter), then
     * keeps at most depth frames (all when depth is 0 or less).
     */
    public static StackTraceElement[] cropStackTrace(StackTraceElement[] stack, String filter, int depth) {
        List<StackTraceElement> kept = new ArrayList<>();
        for (StackTraceElement e : stack) {
            String cls = e.getClassName();
            if (cls.startsWith("com.garneren.lib.log.") || (filter != null && cls.startsWith(filter))) {
                continue;
            }
            kept.add(e);
            if (depth > 0 && kept.size() == depth) {
                break;
            }
        }
        return kept.toArray(new StackTraceElement[0]);
    }
}
