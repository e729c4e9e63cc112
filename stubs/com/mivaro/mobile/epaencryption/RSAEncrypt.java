package com.mivaro.mobile.epaencryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK maker's encryption library (not served by any registry): RSA encryption
 * (in 117-byte blocks) with the key of the pay-code server. The key pair is the one of the server replacement in
 * stubs/stubserver/paycode (which holds the private half); production and test use the same key.
 */
public final class RSAEncrypt {
    private static final String FTIS_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+wGk35JkICKhxzFI9bz4DBrs8GcO2yqDmpfPHXxMP/eblSmVClhEDx6EWtdlAroQfoXlNjiXNMi0f3FF3m/lCd2aUmnmUiGdvU1i3qp/1tDJaNremnk5Xf78qCPfqgcQb8mJVjzF1UpRzs9VATqIg0FGlxNWjllv15J1Uy+Il9wIDAQAB";

    private RSAEncrypt() {
    }

    /** Base64 of the cipher text; "" when the data cannot be encrypted. */
    public static String encryptByFTISPublicKey(String data, boolean isPrd) {
        try {
            return encrypt(data);
        } catch (Exception e) {
            return "";
        }
    }

    private static String encrypt(String data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(FTIS_PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PKCS#1 v1.5 with a 1024-bit key takes at most 117 bytes a block.
        for (int i = 0; i < plain.length; i += 117) {
            out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
