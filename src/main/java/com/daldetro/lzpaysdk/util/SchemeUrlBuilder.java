/*
 * Builds deep-link URLs on the demowallet scheme that open the wallet module named by the key
 * parameter. The four public builders differ only in that key. Each passes the same seven user
 * fields to buildQueryParams, which joins them into one query string, then URL-encodes that whole
 * string as the single arg parameter. If encoding throws, the builder returns an empty string.
 */
package com.daldetro.lzpaysdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class SchemeUrlBuilder {

    /**
     * 生成 mmcz 模块的跳转地址
     */
    public static String buildMmczScheme(String userId, String mobile, String identitycard, String devid, String timestamp, String username, String token) {
        String scheme = "";
        try {
            // Encoding the joined string once turns its & and = into %26 and %3D, so the receiving
            // module sees one arg value and must decode it before splitting. For example,
            // "userId=7&mobile=1" becomes "userId%3D7%26mobile%3D1".
            scheme = "demowallet://module?authkey=YOUR_AUTH_KEY&key=mmcz_test&arg=" + URLEncoder.encode(buildQueryParams(userId, mobile, identitycard, devid, timestamp, username, token), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return scheme;
    }

    /**
     * 生成 qbsy 模块的跳转地址
     */
    public static String buildQbsyScheme(String userId, String mobile, String identitycard, String devid, String timestamp, String username, String token) {
        String scheme = "";
        try {
            scheme = "demowallet://module?authkey=YOUR_AUTH_KEY&key=qbsy_test&arg=" + URLEncoder.encode(buildQueryParams(userId, mobile, identitycard, devid, timestamp, username, token), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return scheme;
    }

    /**
     * 生成 qbkh 模块的跳转地址
     */
    public static String buildQbkhScheme(String userId, String mobile, String identitycard, String devid, String timestamp, String username, String token) {
        String scheme = "";
        try {
            scheme = "demowallet://module?authkey=YOUR_AUTH_KEY&key=qbkh_test&arg=" + URLEncoder.encode(buildQueryParams(userId, mobile, identitycard, devid, timestamp, username, token), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return scheme;
    }

    /**
     * 生成 qbbk 模块的跳转地址
     */
    public static String buildQbbkScheme(String userId, String mobile, String identitycard, String devid, String timestamp, String username, String token) {
        String scheme = "";
        try {
            scheme = "demowallet://module?authkey=YOUR_AUTH_KEY&key=qbbk_test&arg=" + URLEncoder.encode(buildQueryParams(userId, mobile, identitycard, devid, timestamp, username, token), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return scheme;
    }

    /**
     * The query names differ from the argument names: identitycard is sent as idNumber and
     * username as userName.
     */
    private static String buildQueryParams(String userId, String mobile, String identitycard, String devid, String timestamp, String username, String token) {
        StringBuilder sb = new StringBuilder();
        // A null argument is appended as the text "null". Values are not escaped one by one; only
        // the caller encodes the whole string.
        sb.append("userId=").append(userId);
        sb.append("&mobile=").append(mobile);
        sb.append("&idNumber=").append(identitycard);
        sb.append("&devid=").append(devid);
        sb.append("&timestamp=").append(timestamp);
        sb.append("&userName=").append(username);
        sb.append("&token=").append(token);
        return sb.toString();
    }
}
