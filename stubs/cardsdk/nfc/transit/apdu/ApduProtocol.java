/* Stand-in for the transit-card SDK's card protocol (cardsdk, a device library no registry serves): called members
 * only. Its results hold the card's replies under "apduResult"; a reply without a success status word is an error. */
package cardsdk.nfc.transit.apdu;

import java.util.ArrayList;
import java.util.List;

import cardutil.core.data.ApduResult;

public class ApduProtocol {
    private final ApduSender sender;

    public ApduProtocol(ApduSender sender) {
        this.sender = sender;
    }

    /** Reads the card's files 05, 15, 14 and 01, then asks the card for its authentication challenge. */
    public ApduResult readCardInfo() {
        List<String> commands = new ArrayList<String>();
        for (String file : new String[] {"05", "15", "14", "01"}) {
            commands.add("90bd 0000 07 " + file + " 000000 000000 00");
        }
        commands.add("900a 0000 01 00 00");
        return sendCommands(commands);
    }

    /** Sends each command in turn; the replies, in order, under "apduResult". */
    public ApduResult sendCommands(List commands) {
        ArrayList<String> replies = new ArrayList<String>();
        try {
            for (Object command : commands) {
                String reply = sender.send((String) command);
                if (!reply.endsWith("9000") && !reply.endsWith("9100") && !reply.endsWith("91AF")) {
                    return new ApduResult("card answered " + reply, 0);
                }
                replies.add(reply);
            }
        } catch (Exception e) {
            return new ApduResult(String.valueOf(e.getMessage()), 0);
        }
        ApduResult result = new ApduResult(null, 0);
        result.getData().put("apduResult", replies);
        return result;
    }

    /** The value in a card's reply (status word left off), least significant byte first. */
    public static int parseHex(String reply) {
        String data = reply.substring(0, reply.length() - 4);
        int value = 0;
        for (int i = data.length() - 2; i >= 0; i -= 2) {
            value = (value << 8) | Integer.parseInt(data.substring(i, i + 2), 16);
        }
        return value;
    }
}
