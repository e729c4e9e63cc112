/*
 * Produces a signed query string for an app id from a random nonce and the current Unix time in
 * seconds, signing them through Sha1Signer over a sorted map.
 */
package com.ixlavik.intelligenceportal.utils.sign;

import java.security.SecureRandom;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SignGenerator {
    public static SignGenerator instance = null;

    public final String getSign(String appid){
        String sign = "";

        try {
            // TreeMap sorts the keys, so the signed text runs noncestr, openid, special_field,
            // timestamp. The returned string lists openid, timestamp, noncestr and the signature,
            // and leaves out special_field.
            SortedMap<String, String> signParamMap = new TreeMap<String, String>();

            // The nonce is the MD5 hex of a random number from 0 to 9999.
            String noncestr = Md5Util.md5(String.valueOf(new SecureRandom().nextInt(10000)), "UTF-8");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

            signParamMap.put("openid", appid);
            signParamMap.put("noncestr", noncestr);
            signParamMap.put("timestamp", timestamp);
            signParamMap.put("special_field", "EXAMPLEAPP"); //写死的字段

            String signature = Sha1Signer.signParams(signParamMap);//sha1加密

            sign = "openid=" + appid + "&timestamp=" + timestamp
                    + "&noncestr=" + noncestr + "&sign=" + signature;
        } catch (Exception e) {
            // On any failure the empty string is returned.
            e.printStackTrace();
        }
        return sign;

    }
}
