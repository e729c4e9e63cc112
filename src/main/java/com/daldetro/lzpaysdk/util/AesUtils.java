/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the single static
 * key and IV held in this class, and carries the ciphertext as Base64 text. encrypt and decrypt
 * reverse each other only while both read the same key and IV. On any failure each returns an
 * empty string instead of throwing, so a caller cannot tell an error from empty output.
 */
package com.daldetro.lzpaysdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

    /**
     * The key's byte length picks the AES variant: 16, 24 or 32 bytes give AES-128, -192 or -256.
     * Any other length makes cipher.init throw, and both methods then return "".
     */
    private static String aesKey = "YOUR_AES_KEY_16B";
    /**
     * CBC needs an IV of exactly 16 bytes, so this string must encode to 16 bytes.
     */
    private static String aesIv = "YOUR_AES_IV_16BY";

    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // getBytes() uses the platform charset while decrypt uses ASCII, so the key must be
            // ASCII-only for both methods to get the same bytes.
            byte[] raw = aesKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            // Base64.DEFAULT breaks its output into lines, and those breaks are stripped here so
            // the ciphertext is a single line.
            return Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("\r|\n", "");//此处使用BASE64做转码功能
        } catch (Exception e) {
            new StringBuilder("AES 加密异常:").append(e.toString());
            DebugLog.logKeyOnce();
            return "";
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String content) {
        try {
            byte[] raw = aesKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Bad Base64 throws here and a wrong key or bad padding throws at doFinal. Both cases
            // reach the catch and return "".
            byte[] encrypted1 = Base64.decode(content, Base64.DEFAULT);//先用base64解密
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
