package com.mivaro.mobile.epa.paymentcode.encode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's native pay-code generator (a .so no registry serves). It derives the
 * 17 digits of a pay code from its inputs: HMAC-SHA256 keyed with the card key over
 * "time|payAuthId", read as a number modulo 10^17. The same inputs give the same code; a new
 * time, id or key gives another.
 */
public class PayCodeThreeJNI {
    private static final long MOD = 100_000_000_000_000_000L;

    public String createpaycode(String time, String payAuthId, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] h = mac.doFinal((time + "|" + payAuthId).getBytes(StandardCharsets.UTF_8));
            long n = ByteBuffer.wrap(h, 0, 8).getLong() & Long.MAX_VALUE;
            return String.format("%017d", n % MOD);
        } catch (Exception e) {
            return "";
        }
    }
}
