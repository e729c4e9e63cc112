package com.melridex.client.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the client library: the app-data folder of a tab and the content signature (hex
 * SHA-1) the server keeps as a file's hash.
 */
public final class Utils {

    /** The app-data folders, tab 1 to 4. */
    private static final String[] APPDATA_TYPES = {"\u6863\u6848", "\u62a5\u544a", "\u8d44\u8d28",
            "\u653f\u52a1\u4fe1\u606f"};

    private Utils() {
    }

    /** The folder name of app-data tab 1..4; "" for any other flag. */
    public static String flag2Type(int flag) {
        if (flag < 1 || flag > APPDATA_TYPES.length) {
            return "";
        }
        return APPDATA_TYPES[flag - 1];
    }

    /** The tab 1..4 of an app-data folder name; 0 when it is none of them. */
    public static int type2Flag(String type) {
        for (int i = 0; i < APPDATA_TYPES.length; i++) {
            if (APPDATA_TYPES[i].equals(type)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The signature of a file's content; null when it cannot be read. */
    public static String getSignature(String localPath) {
        if (localPath == null || !new File(localPath).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(localPath)) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The signature of bytes; null for null. */
    public static String getSignature(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
