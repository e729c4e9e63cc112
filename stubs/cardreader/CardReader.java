// Stand-in for the `cardreader` city-card reader library (outside code that no registry serves).
// The card is a device: a card a test puts in the field with putCard (its tag id, e-purse balance,
// transactions, and the online account behind it) is read when a tag with that id reaches the
// reader; the card number is the tag id in upper-case hex, as the app's NfcCardNoReader reads it.
// Any other tag fails to read. The online balance answers only the account's own password.
package cardreader;

import android.nfc.Tag;

import com.ixlavik.intelligenceportal.swipe.detail.SwipeDetailData.SwipeRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CardReader {

    /** What a card in the field holds: balance in yuan, transactions, online account (fen). */
    private static final class Card {
        double balance;
        List<SwipeRecord> records;
        String accountPassword;
        int accountBalance;
    }

    private static final Map<String, Card> FIELD = new HashMap<String, Card>();

    /** Puts a card in the reader's field; accountPassword null means no online account. */
    public static synchronized void putCard(byte[] tagId, double balance, List<SwipeRecord> records,
            String accountPassword, int accountBalanceFen) {
        Card card = new Card();
        card.balance = balance;
        card.records = new ArrayList<SwipeRecord>(records);
        card.accountPassword = accountPassword;
        card.accountBalance = accountBalanceFen;
        FIELD.put(hex(tagId), card);
    }

    public static synchronized void removeAll() {
        FIELD.clear();
    }

    public int timeout;
    public boolean readSuccess;
    public String cardNumber;
    public double balance;
    public ArrayList<SwipeRecord> transactions = new ArrayList<SwipeRecord>();
    public String errorMessage;

    public CardReader(Tag tag) {
        if (tag == null) {
            errorMessage = "no card";
            return;
        }
        cardNumber = hex(tag.getId());
        Card card;
        synchronized (CardReader.class) {
            card = FIELD.get(cardNumber);
        }
        if (card == null) {
            errorMessage = "card not readable";
            return;
        }
        balance = card.balance;
        transactions.addAll(card.records);
        readSuccess = true;
    }

    /** Online account balance in fen; -9998 for no account or a wrong password. */
    public int queryAccountBalance(String password) {
        Card card;
        synchronized (CardReader.class) {
            card = FIELD.get(cardNumber);
        }
        if (card == null || card.accountPassword == null) {
            errorMessage = "no account for this card";
            return -9998;
        }
        if (!card.accountPassword.equals(password)) {
            errorMessage = "wrong password";
            return -9998;
        }
        return card.accountBalance;
    }

    private static String hex(byte[] id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
