/* Stand-in for the transit-card SDK's online key service client (cardsdk; the card operator's service, which can't
 * be had): called members only. It refuses: no connection is made, no key command or online balance is given. */
package cardsdk.nfc.transit.online;

import java.io.IOException;
import java.util.HashMap;

import cardutil.core.data.ApduResult;

public class OnlineServiceClient {
    public static int timeout;
    public static boolean debugMode;
    private static final OnlineServiceClient INSTANCE = new OnlineServiceClient();
    private String host;

    public static OnlineServiceClient getInstance() {
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean connect() throws IOException {
        return false;
    }

    public String requestKey(String tagId, String challenge, HashMap params) {
        return null;
    }

    public ApduResult queryBalance(String tagId, HashMap params, String commandPrefix) throws IOException {
        return new ApduResult("refused", 403);
    }

    public void close() {
    }
}
