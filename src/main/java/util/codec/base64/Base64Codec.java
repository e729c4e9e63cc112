package util.codec.base64;

/**
 * Base64 decoding of the bytes of a Base64 text (line breaks allowed), as the H5 container reads
 * the RSA key and data a page hands it.
 */
public class Base64Codec {

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
