/*
 * Encrypts and decrypts network payloads with CipherUtil. The key is the current encrypt token, or
 * the token saved in the app's preferences, or AppConstants.storagePath as the last fallback.
 * setToken2 and clearToken2 write the verify and encrypt tokens to those preferences.
 * setEncryptToken2 also keeps the previous non-empty encrypt token in lastEncryptToken, so
 * decrypt2 can still read data keyed with it. The tokens are static and shared by every caller in
 * the process, and they are swapped under tokenLock.
 */
package com.ixlavik.intelligenceportal.utils.net;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.CipherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetEncryptUtil {

    /**
     * Current in-memory key; while it is null or empty, getPassword falls back to the stored
     * preference.
     */
    private static String encryptToken;
    /**
     * The key that was current before the most recent setEncryptToken2 call that replaced a
     * non-empty token.
     */
    private static String lastEncryptToken;

    /**
     * Gates the log lines that include full data and keys.
     */
    private static boolean logEnabled = true;

    private static Object tokenLock = new Object();

    // 依次尝试：明文JSON、当前密钥解密、上一个密钥解密
    public static String decrypt2(String data) {
        // Input that parses as JSON is returned unchanged. The result is null only when all three
        // attempts fail.
        String ret = null;
        String encrypted;
        try {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                if (json != null) {
                    NetLogger.logInfo("NetEncryptUtil",
                            "decrypt() success convert to json success value:" + data.length()
                                    + "encrypted:" + data.length());
                    ret = data;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

            if (ret == null) {
                encrypted = decryptString2(data);
                if (encrypted == null) {
                    NetLogger.logInfo("NetEncryptUtil",
                            "decrypt() fail userawdata:" + data.length()
                                    + "encrypted:" + encrypted);
                } else {
                    NetLogger.logInfo("NetEncryptUtil",
                            "decrypt() success value:" + data.length()
                                    + "encrypted:" + encrypted.length());
                    ret = encrypted;
                }
            }
            if (ret == null) {
                // Covers data encrypted just before a token change, for example a response keyed
                // with token A that arrives after the token has been set to B.
                String token = lastEncryptToken;
                ret = CipherUtil.decrypt(data, token);
                if (ret != null) {
                    NetLogger.logInfo("NetEncryptUtil",
                            "decryptStringByLastKey() success value:" + data.length()
                                    + "encrypted:" + ret.length());
                } else if (logEnabled) {
                    NetLogger.logInfo("NetEncryptUtil",
                            "decryptStringByLastKey() fail data:" + data
                                    + "->" + ret
                                    + "key:" + token);
                }
            }

            if (ret == null) {
                NetLogger.logError("NetEncryptUtil",
                        "decrypt() fail value:" + data
                                + "decrypt error");
            }

            if (logEnabled) {
                NetLogger.logInfo("NetEncryptUtil", "data:" + data + "->" + ret);
            }

            return ret;
        } catch (Exception e) {
            NetLogger.logError("NetEncryptUtil",
                    "decrypterror:value:" + data
                            + "pwd:" + getPassword()
                            + "errormsg:" + e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    public static String encrypt(String data) {
        // The key is taken from getPassword at call time, so the output depends on which token is
        // active at that moment.
        String encrypted = CipherUtil.encrypt(data, getPassword());

        NetLogger.logInfo("NetEncryptUtil",
                "encrypt success value:" + data.length() + "encrypted:" + encrypted.length());
        if (logEnabled) {
            NetLogger.logInfo("NetEncryptUtil", "data:" + data + "->" + encrypted);
        }

        return encrypted;
    }

    public static String decryptString2(String encrypted) {
        // A single attempt with the current key, returning null when CipherUtil cannot decrypt.
        String key = getPassword();
        String data = CipherUtil.decrypt(encrypted, key);

        if (data != null) {
            NetLogger.logInfo("NetEncryptUtil",
                    "decryptString() success value:" + encrypted.length() + "encrypted:" + data.length());
        } else if (logEnabled) {
            NetLogger.logInfo("NetEncryptUtil",
                    "decryptString() fail data:" + encrypted
                            + "->" + data
                            + "key:" + key);
        }

        return data;
    }

    /**
     * Read once, when the class initialises, from a boolean resource. When it is false,
     * getPassword returns storagePath.
     */
    private static boolean dynamicKeyEnabled = IpApplication.getInstance()
            .getResources().getBoolean(R.bool.dynamic_key_enabled);

    public static void setToken2(String verify, String encrypt) {
        NetLogger.logInfo("NetEncryptUtil",
                "setToken():verify:" + verify + "encrypt:" + encrypt);

        // The verify token is stored first, then the encrypt token.
        setVerifyToken2(verify);
        setEncryptToken2(encrypt);
    }

    public static void clearToken2() {
        // Writing empty tokens moves a non-empty current key into lastEncryptToken. getPassword
        // then falls through to the stored preference and, when that is empty too, to the
        // constant.
        setVerifyToken2("");
        setEncryptToken2("");

        NetLogger.logInfo("NetEncryptUtil", "clearToken():");
    }

    private static void setVerifyToken2(String verifyToken) {
        NetLogger.logInfo("NetEncryptUtil", "setVerifyToken():" + verifyToken);

        IpApplication.getInstance().setSPData("verifyToken", verifyToken);
    }

    private static void setEncryptToken2(String encryptToken2) {
        NetLogger.logInfo("NetEncryptUtil", "setEncryptToken():" + encryptToken2);

        synchronized (tokenLock) {
            // Only non-empty tokens become lastEncryptToken, so clearing twice keeps the older
            // key: setting A, then "", then "" leaves lastEncryptToken as A.
            if (encryptToken != null && !encryptToken.equals("")) {
                lastEncryptToken = encryptToken;
            }
            encryptToken = encryptToken2;
        }
        IpApplication.getInstance().setSPData("encryptToken", encryptToken2);
    }

    private static String getPassword() {

        // The constant is the key unless dynamic keys are enabled. In that case the order is the
        // in-memory token, then the stored preference, then the constant.
        String key = AppConstants.storagePath;

        if (dynamicKeyEnabled) {
            if (encryptToken != null && !encryptToken.equals("")) {
                synchronized (tokenLock) {
                    key = encryptToken;
                }
                NetLogger.logInfo("NetEncryptUtil", "getpwd() from dynamic:" + encryptToken);
            } else {
                key = IpApplication.getInstance().getSPData("encryptToken");
                if (key != null && !key.equals("")) {
                    NetLogger.logInfo("NetEncryptUtil", "getpwd() from dict:" + key);
                } else {
                    key = AppConstants.storagePath;
                    NetLogger.logInfo("NetEncryptUtil", "getpwd() from constant:" + key);
                }
            }

            NetLogger.logInfo("NetEncryptUtil", "getpwd() pwd:" + key);
        }

        return key;
    }


}
