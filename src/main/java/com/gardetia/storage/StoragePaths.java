/*
 * Builds and creates app-specific directories under Context.getExternalFilesDir for portal data,
 * crash and error logs, and downloaded network images. Each getter creates its directory through
 * ensureDirectory before returning the path, and each fixed directory path ends with a separator.
 */
package com.gardetia.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * 文件系统路径的存取
 */
public final class StoragePaths {

    public static String getPortalDir(@NonNull Context context) {
        String path = context.getExternalFilesDir("intelligenceportal").getAbsolutePath() + File.separator;
        ensureDirectory(path);
        return path;
    }

    public static String getCrashLogDir(@NonNull Context context) {
        // Crash logs and error logs share the "log" files directory, each in its own child folder.
        String path = new StringBuilder().append(context.getExternalFilesDir("log").getAbsolutePath()).append(File.separator).append("crash").append(File.separator).toString();
        ensureDirectory(path);
        return path;
    }

    public static String getErrorLogDir(@NonNull Context context) {
        String path = new StringBuilder().append(context.getExternalFilesDir("log").getAbsolutePath()).append(File.separator).append("error").append(File.separator).toString();
        ensureDirectory(path);
        return path;
    }

    private static String getNetImageDir(@NonNull Context context) {
        String path = new StringBuilder().append(context.getExternalFilesDir("image").getAbsolutePath()).append(File.separator).append("net").append(File.separator).toString();
        ensureDirectory(path);
        return path;
    }

    /**
     * A null or empty urlPathPart returns the base net image directory unchanged. Otherwise the
     * part is appended after a separator and that directory is created too, including nested
     * parts, because mkdirs makes the parent folders.
     */
    public static String getNetImageSubDir(@NonNull Context context, @Nullable String urlPathPart) {
        String subDirPath = getNetImageDir(context);
        // only a non-empty part gets its own sub directory
        if (urlPathPart != null && !urlPathPart.equals("")) {
            subDirPath = subDirPath + File.separator + urlPathPart;
            ensureDirectory(subDirPath);
        }
        return subDirPath;
    }

    /**
     * Failures are only printed: the result of mkdirs is ignored and exceptions are caught, so
     * callers get the path back whether or not the directory now exists.
     */
    public static void ensureDirectory(String path) {
        try {
            File direct = new File(path);
            if (!direct.exists()) {
                direct.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
