/* Stand-in for the transit-card SDK's hex helper (cardutil, a device library no registry serves): called members only. */
package cardutil.core.data;

public class HexUtil {
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

}
