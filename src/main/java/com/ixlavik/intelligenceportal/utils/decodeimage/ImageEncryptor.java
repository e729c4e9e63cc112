package com.ixlavik.intelligenceportal.utils.decodeimage;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Encrypts a cached image with DES under the given key, as BitmapCache decrypts it when reading. */
public final class ImageEncryptor {

    private ImageEncryptor() {
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes()));
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
        return cipher.doFinal(data);
    }
}
