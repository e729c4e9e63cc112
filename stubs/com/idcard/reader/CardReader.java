// Stand-in (identity part) for the NFC ID-card reader SDK (com.idcard), a vendor SDK no registry
// serves. The card is a device: a tag that speaks ISO-DEP is read, and its authentication data
// are derived from the tag id and the server's random; any other tag answers "read again".
package com.idcard.reader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.idcard.model.CardResult;

import java.security.MessageDigest;
import java.util.Arrays;

public class CardReader {
    private static boolean busy;

    /** Reads the card on tag, binding its authentication data to random[0..randomLength). */
    public CardResult readCard(Tag tag, short randomLength, byte[] random) {
        CardResult result = new CardResult();
        synchronized (CardReader.class) {
            if (busy) {
                result.resultCode = 1;
                return result;
            }
            busy = true;
        }
        try {
            if (tag == null || !Arrays.asList(tag.getTechList()).contains(IsoDep.class.getName())) {
                result.resultCode = 3;
                return result;
            }
            byte[] id = tag.getId();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(id);
            md.update(random, 0, Math.min(randomLength, random.length));
            result.idAuthData = md.digest();
            StringBuilder dn = new StringBuilder();
            for (byte b : id) {
                dn.append(String.format("%02X", b));
            }
            result.dnData = dn.toString();
            result.resultCode = 0;
            return result;
        } catch (Exception e) {
            result.resultCode = 1;
            return result;
        } finally {
            resetSession();
        }
    }

    public static synchronized void resetSession() {
        busy = false;
    }
}
