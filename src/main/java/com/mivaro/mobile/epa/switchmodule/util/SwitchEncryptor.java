/*
 * Encrypts text with the FTIS public key through RSAEncrypt, telling it whether the current
 * network type is PRD; null or empty input returns null.
 */
package com.mivaro.mobile.epa.switchmodule.util;

import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epaencryption.RSAEncrypt;

/**
 * Function:加解密服务
 */
public class SwitchEncryptor {

    /**
     * FTIS2公钥加密
     */
    public static String encryptByPublicKey(String content) {
        if (TextUtils.isEmpty(content)) return null;
        return RSAEncrypt.encryptByFTISPublicKey(content
                , Environment_Config.NetType.PRD.equals(Environment_Config.mNetType));
    }
}
