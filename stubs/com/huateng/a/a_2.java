// Stand-in for the vendor crypto SDK (obfuscated com.huateng.a.a_2, not served by any registry).
// a(data, salt, exponent, modulus): RSA/ECB/PKCS1 with the hex public exponent and modulus the
// server hands out, result in upper-case hex; without a key (the SDK's built-in key is not
// reproduced) it hex-encodes data + salt. a(pin, pan): ISO 9564 format-0 PIN block in hex.
package com.huateng.a;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class a_2 {

    public static String a(String data, String salt, String exponent, String modulus) {
        try {
            byte[] plain = (data + salt).getBytes("UTF-8");
            if (exponent == null || exponent.isEmpty() || modulus == null || modulus.isEmpty()) {
                return hex(plain);
            }
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return hex(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String a(String pin, String pan) {
        StringBuilder pinBlock = new StringBuilder();
        pinBlock.append('0').append(Integer.toHexString(pin.length())).append(pin);
        while (pinBlock.length() < 16) {
            pinBlock.append('F');
        }
        String digits = pan.substring(0, pan.length() - 1);
        digits = digits.length() > 12 ? digits.substring(digits.length() - 12) : digits;
        StringBuilder panBlock = new StringBuilder("0000");
        for (int i = digits.length(); i < 12; i++) {
            panBlock.append('0');
        }
        panBlock.append(digits);
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            int p = Integer.parseInt(pinBlock.substring(i * 2, i * 2 + 2), 16);
            int q = Integer.parseInt(panBlock.substring(i * 2, i * 2 + 2), 16);
            out[i] = (byte) (p ^ q);
        }
        return hex(out);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
