// Stand-in (identity part) for the NFC ID-card reader SDK (com.idcard), a vendor SDK no registry
// serves: the outcome of one card read.
package com.idcard.model;

public class CardResult {
    /** 0 or 2: read; 1 or 3: the card moved away, read again. */
    public int resultCode;
    public String dnData;
    public String copyPath;
    public byte[] idAuthData;
}
