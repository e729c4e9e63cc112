/*
 * Encrypts a byte array with an RSA public key given as Base64 text, using PKCS#1 v1.5 padding.
 * The input is split into chunks of at most 117 bytes, and their ciphertexts are concatenated in
 * order. Empty input skips the loop and returns an empty array.
 */
package com.ixlavik.intelligenceportal.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {
    public static byte[] encryptWithPublicKey(byte[] plain, String publicKeyBase64) throws Exception {
        // The Base64-decoded bytes must be an X.509 public key encoding, or generatePublic
        // throws.
        byte[] keyPem = android.util.Base64.decode(publicKeyBase64.getBytes(), android.util.Base64.DEFAULT);
        PublicKey pub = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyPem));
        Cipher c2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c2.init(Cipher.ENCRYPT_MODE, pub);
        int offset = 0;
        byte[] block;
        int len = plain.length;
        ByteArrayOutputStream bou = new ByteArrayOutputStream();
        int i = 0;
        // Encrypt in blocks of at most 117 bytes
        while (len - offset > 0) {
            // 117 plus the 11 bytes of PKCS#1 v1.5 padding needs a key modulus of at least 128
            // bytes. For example, 300 bytes of input are encrypted as chunks of 117, 117 and 66.
            if (len - offset > 117) {
                block = c2.doFinal(plain, offset, 117);
            } else {
                block = c2.doFinal(plain, offset, len - offset);
            }
            bou.write(block, 0, block.length);
            i++;
            // offset is recomputed from the chunk count i, so after the second chunk it is 2*117 =
            // 234.
            offset = i*117;
        }
        byte[] encryptedData = bou.toByteArray();
        bou.close();
        return encryptedData;
    }
}
