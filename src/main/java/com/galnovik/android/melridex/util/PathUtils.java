package com.galnovik.android.melridex.util;

import com.galnovik.android.melridex.common.MelridexContext;

import java.util.Locale;

/**
 * Path helpers: parent folder, extension, and whether a local file lies in the module's folder.
 */
public class PathUtils {

    private PathUtils() {
    }

    /** The folder part of a path ("/a/b.txt" gives "/a", "/a" gives ""). */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int at = path.lastIndexOf('/');
        return at <= 0 ? "" : path.substring(0, at);
    }

    /** The extension of a file name, without the dot; "" when there is none. */
    public static String getExtensionName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** True when a local path lies in the signed-in user's folder of the module. */
    public static boolean isInApplicationFolder(String path) {
        String user = MelridexContext.mSystemInfo.getUserSdPath();
        return path != null && user != null && path.startsWith(user);
    }
}
