package cn.zaltalor.sdk.wiiauth.util;

import java.nio.charset.StandardCharsets;

public final class ScanRecordUtils {
    private ScanRecordUtils() {
    }

    /** The printable ASCII of a BLE advertisement (where a terminal puts its code), others dropped. */
    public static String bytesToString(byte[] record) {
        if (record == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : record) {
            if (b >= 0x20 && b < 0x7f) {
                sb.append(new String(new byte[]{b}, StandardCharsets.US_ASCII));
            }
        }
        return sb.toString();
    }
}
