/*
 * Encrypts a string with RSAEncrypt's FTIS public key, picking production or test keys by the
 * isPrd flag, then URL-encodes the result as UTF-8. Empty input, an empty cipher text or any
 * exception all give null, so callers must check for null before sending.
 */
package com.mivaro.mobile.epa.logonrisk.utils.sign;

import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epaencryption.RSAEncrypt;

import java.net.URLEncoder;

/**
 * 公钥加密工具
 */

public class LRRPDUtils {

    private static final String TAG = "LRRPDUtils";

    /**
     * 使用FTIS公钥加密并进行URL编码
     * @return 加密结果，失败时返回null
     */
    public static String genRpd(String bigStr){
        if (TextUtils.isEmpty(bigStr)) {
            return null;
        }

        String data = null;

        try {
            data = RSAEncrypt.encryptByFTISPublicKey(bigStr, Environment_Config.getInstance().isPrd);
            if (TextUtils.isEmpty(data)) {
                LogUtils.e(TAG, "数据加密异常，data为空");
                return null;
            }

            // Encoding lets characters that are reserved in URLs and form bodies pass through
            // unchanged.
            return URLEncoder.encode(data, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
