package com.mivaro.mobile.epaencryption;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK maker's signing library (not served by any registry): an HMAC of the
 * content with the library's key for the named key pair ("PRD", or "PRE" for the test
 * environments), as lower-case hex. An unknown algorithm name signs with HmacSHA256.
 */
public final class SignEncrypt {
    private static final String PRD_KEY = "15c520a4c6a6ab6e118356e9996191db";
    private static final String PRE_KEY = "cac42a9581ee5bcb023a1c2e2e9d0648";

    private SignEncrypt() {
    }

    public static String signWithHmac(String algorithm, String content, String keyPair) {
        String alg = algorithm != null && algorithm.startsWith("Hmac") ? algorithm : "HmacSHA256";
        try {
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(("PRD".equals(keyPair) ? PRD_KEY : PRE_KEY).getBytes(StandardCharsets.UTF_8), alg));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
