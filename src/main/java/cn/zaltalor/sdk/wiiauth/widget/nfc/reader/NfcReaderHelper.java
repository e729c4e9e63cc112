package cn.zaltalor.sdk.wiiauth.widget.nfc.reader;

import com.idcard.reader.CardReader;

/** The NFC card-reading session of the check screens. */
public final class NfcReaderHelper {
    private NfcReaderHelper() {
    }

    /** Drops the reader's session, so the next card is read from the start. */
    public static void reset() {
        CardReader.resetSession();
    }
}
