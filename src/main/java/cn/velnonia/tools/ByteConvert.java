package cn.velnonia.tools;

/**
 * Byte helpers of the file-transfer frames.
 */
public class ByteConvert {

    /** The first four bytes as an unsigned big-endian number. */
    public static long bytesToUint(byte[] bytes) {
        return ((bytes[0] & 0xffL) << 24) | ((bytes[1] & 0xffL) << 16) | ((bytes[2] & 0xffL) << 8) | (bytes[3] & 0xffL);
    }
}
