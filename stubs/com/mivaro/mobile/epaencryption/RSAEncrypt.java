package com.mivaro.mobile.epaencryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK maker's encryption library (not served by any registry): RSA encryption
 * with the key of the pay-code server. The key pair is the one of the server replacement in
 * stubs/stubserver/paycode (which holds the private half); production and test use the same key.
 */
public final class RSAEncrypt {
    private static final String FTIS_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+wGk35JkICKhxzFI9bz4DBrs8GcO2yqDmpfPHXxMP/eblSmVClhEDx6EWtdlAroQfoXlNjiXNMi0f3FF3m/lCd2aUmnmUiGdvU1i3qp/1tDJaNremnk5Xf78qCPfqgcQb8mJVjzF1UpRzs9VATqIg0FGlxNWjllv15J1Uy+Il9wIDAQAB";

    private RSAEncrypt() {
    }

    public static String encryptByFTISPublicKey(String data, boolean isPrd) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(FTIS_PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
