/*
 * Classifies a file name by its extension, taken as the text after the last dot and lower-cased,
 * against fixed lists for images, office documents and PDF.
 */
package com.galnovik.android.melridex.util;

import android.annotation.SuppressLint;

public class FileTypeUtils {
    /**
     * @param str
     * @return 是否为图片
     */
    public static boolean checkIsImage(String str) {
        if (null == str || "".equals(str)) {
            return false;
        } else {
            // Without a dot, lastIndexOf gives -1 and the whole string is used. So "jpg" alone
            // counts as an image, while "photo" does not.
            int dot = str.lastIndexOf(".");
            // Lower-casing uses the default locale; for example, "Photo.JPG" yields "jpg" and
            // matches.
            String strExtension = str.substring(dot + 1, str.length())
                    .toLowerCase();
            String extension[] = {"jpeg", "jpg", "bmp", "gif", "ico", "png",
                    "jiff", "tif", "tiff", "cpx", "dwg", "eps", "pm5"};
            for (int i = 0; i < extension.length; i++) {
                if (extension[i].equalsIgnoreCase(strExtension)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return mimeType
     */
    public static String mimeContentType() {
        // Always returns an empty string.
        return "";
    }

    /**
     * @param str
     * @return 是否为office文件
     */
    @SuppressLint("DefaultLocale")
    public static boolean checkCanOfficeEdit(String str) {
        if (null == str || "".equals(str)) {
            return false;
        } else {
            int dot = str.lastIndexOf(".");
            // Only the last suffix counts, so "report.docx.bak" gives "bak" and is rejected.
            String strExtension = str.substring(dot + 1, str.length())
                    .toLowerCase();
            String extension[] = {"txt", "doc", "docx", "ppt", "pptx", "xls",
                    "xlsx",};
            for (int i = 0; i < extension.length; i++) {
                if (extension[i].equalsIgnoreCase(strExtension)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @param str
     * @return 是否为pdf文件
     */
    @SuppressLint("DefaultLocale")
    public static boolean checkIsPdf(String str) {
        if (null == str || "".equals(str)) {
            return false;
        } else {
            int dot = str.lastIndexOf(".");
            String strExtension = str.substring(dot + 1, str.length())
                    .toLowerCase();
            // A name ending in a dot, such as "file.", yields "" and matches nothing.
            String extension[] = {"pdf"};
            for (int i = 0; i < extension.length; i++) {
                if (extension[i].equalsIgnoreCase(strExtension)) {
                    return true;
                }
            }
            return false;
        }
    }
}
