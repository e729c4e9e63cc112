package com.garneren.lib.log.util;

import android.content.Context;

import java.io.File;

public final class LogPathUtils {
    private LogPathUtils() {
    }

    /** The folder dirName under the app's external files (or its internal files when there are none). */
    public static String getLogPath(Context context, String dirName) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, dirName).getAbsolutePath();
    }
}
