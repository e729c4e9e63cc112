// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves. The card on the reader is read when the handle is connected; its
// authentication data are derived from the reader's address and the server's random.
package com.bluetooth.b;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class a_2 {
    public com.bluetooth.a.a_2 a(cn.com.fri.c.a_2 handle, cn.com.fri.e.a_2 helper, short nonceLength, byte[] nonce) {
        com.bluetooth.a.a_2 result = new com.bluetooth.a.a_2();
        if (helper.b(handle) != 2) {
            result.d = 1;
            return result;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(handle.address.getBytes(StandardCharsets.US_ASCII));
            md.update(nonce, 0, Math.min(nonceLength, nonce.length));
            result.c = md.digest();
            result.a = "CN=" + handle.address;
            result.d = 0;
        } catch (Exception e) {
            result.d = 3;
        }
        return result;
    }
}
