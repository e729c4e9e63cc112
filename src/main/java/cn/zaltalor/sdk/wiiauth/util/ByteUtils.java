package cn.zaltalor.sdk.wiiauth.util;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Byte helpers of the terminal's packet format. Integers are big-endian. subBytes reads from a
 * given offset and readBytes goes on from where the last read of the same array stopped (clamped
 * to what is left), so a packet is decoded field after field.
 */
public final class ByteUtils {
    private static final Map<byte[], Integer> cursors = new WeakHashMap<>();

    private ByteUtils() {
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static byte[] intToBytes(int value, int length) {
        byte[] out = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }

    public static byte[] intToBytes(int value) {
        return intToBytes(value, 4);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] a1 = a == null ? new byte[0] : a;
        byte[] b1 = b == null ? new byte[0] : b;
        byte[] out = new byte[a1.length + b1.length];
        System.arraycopy(a1, 0, out, 0, a1.length);
        System.arraycopy(b1, 0, out, a1.length, b1.length);
        return out;
    }

    /** length bytes from start (fewer when the array is shorter); later readBytes go on after them. */
    public static byte[] subBytes(byte[] src, int length, int start) {
        int n = Math.max(0, Math.min(length, src.length - start));
        byte[] out = new byte[n];
        if (n > 0) {
            System.arraycopy(src, start, out, 0, n);
        }
        synchronized (cursors) {
            cursors.put(src, start + n);
        }
        return out;
    }

    /** The next length bytes of src after the previous read of it. */
    public static byte[] readBytes(byte[] src, int length) {
        int pos;
        synchronized (cursors) {
            Integer p = cursors.get(src);
            pos = p == null ? 0 : p;
        }
        return subBytes(src, length, pos);
    }
}
