package com.ixlavik.intelligenceportal.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES-encrypted timestamp that module pages get in their URL ("timestamp=..."): the current time
 * in milliseconds, DES/ECB/PKCS5 with the page's key (its first 8 bytes), Base64, URL-safe.
 */
public final class DesUtil {

    private DesUtil() {
    }

    public static String encryptTimestamp(String key) {
        return encrypt(key);
    }

    public static String encrypt(String key) {
        return encrypt(String.valueOf(System.currentTimeMillis()), key);
    }

    public static String encrypt(String data, String key) {
        try {
            byte[] k = new byte[8];
            byte[] given = (key == null ? "" : key).getBytes(Charset.forName("UTF-8"));
            System.arraycopy(given, 0, k, 0, Math.min(8, given.length));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
            byte[] out = cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(out, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
