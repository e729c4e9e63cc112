/* Stand-in for the small outside codec library lib.codec (no registry serves it): Base64 encoding of the
 * device token's RSA bytes (TokenGenerator), handed on to java.util.Base64. */
package lib.codec.encoding;

public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
