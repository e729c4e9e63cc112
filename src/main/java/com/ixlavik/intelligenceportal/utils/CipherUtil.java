package com.ixlavik.intelligenceportal.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher of the portal's messages and stored secrets: encrypt(text, key) gives Base64 of
 * AES/ECB/PKCS5 over UTF-8, with the AES key the first 16 bytes of MD5(key); decrypt gives null
 * when the text was not made with that key.
 */
public final class CipherUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CipherUtil() {
    }

    /** The key string used for a seed: the MD5 hex of it. */
    public static String getKey(String seed) {
        return Md5Util.md5(seed == null ? "" : seed);
    }

    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes(UTF8));
        return new SecretKeySpec(digest, "AES");
    }
}
