// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves.
package com.bluetooth.a;

/** Result of reading an ID card on the reader: a DN text, b copy path, c authentication data, d code (0/2 read, 1/3 read again). */
public class a_2 {
    public String a;
    public String b;
    public byte[] c;
    public int d;
}
