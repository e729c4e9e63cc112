package com.mivaro.statistics.utils;

import java.io.File;

/**
 * Deletes a file or a whole folder; true when nothing is left.
 */
public final class FileUtils2 {
    private FileUtils2() {
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return file.delete();
    }
}
