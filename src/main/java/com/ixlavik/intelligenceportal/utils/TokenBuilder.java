/*
 * Builds a request token from the device identifier and the current time. The text is encrypted
 * with key, then Base64 encoded, then URL encoded. Any failure is printed and an empty string is
 * returned.
 */
package com.ixlavik.intelligenceportal.utils;

import com.ixlavik.intelligenceportal.IpApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import lib.codec.base64.Base64Encoder;

/**
 * 安全token加密
 * 
 */
public final class TokenBuilder {

    public String key = "";

    private static TokenBuilder instance;

    public static TokenBuilder getInstance() {
        if (instance == null) {
            instance = new TokenBuilder();
        }
        return instance;
    }

    public TokenBuilder() {
        super();
    }

    public final String buildToken() {
        String token = "";
        try {
            // The millisecond timestamp is appended right after the identifier with no separator,
            // so tokens differ from one millisecond to the next.
            String tokenByte = IpApplication.getInstance().getDeviceIdentifier()
                    + "" + new Date().getTime();

            final byte[] encryptByte = EncryptionUtil.Encryptor.encrypt(
                    tokenByte.getBytes("UTF-8"), key);

            final String encryptString = new String(Base64Encoder
                    .encode(encryptByte));

            // URL encoding escapes the Base64 characters +, / and = so the token can sit in a
            // query string.
            token = URLEncoder.encode(encryptString, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
}
