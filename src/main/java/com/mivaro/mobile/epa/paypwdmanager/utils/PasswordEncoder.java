package com.mivaro.mobile.epa.paypwdmanager.utils;

import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epaencryption.RSAEncrypt;

/**
 * A new pay password as it is sent: encrypted with the FTIS public key.
 */
public final class PasswordEncoder {

    private PasswordEncoder() {
    }

    public static String encode(String pwd) {
        return RSAEncrypt.encryptByFTISPublicKey(pwd, Environment_Config.getInstance().isPrd);
    }
}
