/* Stand-in for the transit-card SDK's APDU channel (cardsdk, a device library no registry serves): called members
 * only. Sends hex commands to the card over IsoDep and answers the card's reply in upper-case hex, status word last. */
package cardsdk.nfc.transit.apdu;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import cardutil.core.data.HexUtil;

public class ApduSender {
    private final IsoDep isoDep;

    public ApduSender(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /** ISO 7816 SELECT of the application named by its AID. */
    public String select(String aid) throws IOException {
        return send(String.format("00A40400%02X%s00", aid.length() / 2, aid));
    }

    public String send(String command) throws IOException {
        String hex = command.replace(" ", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return HexUtil.toHexString(isoDep.transceive(bytes));
    }
}
