package com.mivaro.mobile.epa.NetworkKits.net.basic;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Payload encryption of the SDK: request data is PBE-encrypted with the random pass that the
 * random-number exchange registered with the server (Base64 text of salt and cipher text).
 */
public final class EpaEncrypt {
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final int ITERATIONS = 50;
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String randomPass;

    private EpaEncrypt() {
    }

    public static String createRandomPass() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static synchronized void setRandomPass(String pass) {
        randomPass = pass;
    }

    public static synchronized boolean hasRandomPass() {
        return !TextUtils.isEmpty(randomPass);
    }

    /** Encrypts with the registered pass; without one, or on a cipher error, gives "". */
    public static synchronized String pbeLocalEncrypt(String data) {
        if (TextUtils.isEmpty(randomPass) || data == null) {
            return "";
        }
        try {
            byte[] salt = new byte[8];
            RANDOM.nextBytes(salt);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(randomPass.toCharArray())),
                    new PBEParameterSpec(salt, ITERATIONS));
            byte[] enc = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[salt.length + enc.length];
            System.arraycopy(salt, 0, out, 0, salt.length);
            System.arraycopy(enc, 0, out, salt.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMD5Str(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
