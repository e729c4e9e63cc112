/* Stand-in for the BestPay order service the web container places a pay order with (MAC_ORDER signed
 * order table; "00&..." when the order is placed). A pay service is not rebuilt: every order is refused
 * ("01&..."), so the page is told the order failed and nothing is paid. */
package com.ixlavik.intelligenceportal.utils.pay;

import java.util.Hashtable;

public final class PaySigner {

    private PaySigner() {
    }

    public static String sign(Hashtable params) {
        return "01&order service not available";
    }
}
