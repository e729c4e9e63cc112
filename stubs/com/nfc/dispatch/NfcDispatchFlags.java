// Stand-in (identity part) for the NFC dispatch helper of the ID-card reader SDK (com.nfc), a
// vendor SDK no registry serves: the foreground-dispatch filters for ISO-DEP cards.
package com.nfc.dispatch;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

public final class NfcDispatchFlags {
    public static final IntentFilter[] FILTERS = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
    public static final String[][] TECH_LISTS = {{IsoDep.class.getName()}};

    private NfcDispatchFlags() {
    }
}
