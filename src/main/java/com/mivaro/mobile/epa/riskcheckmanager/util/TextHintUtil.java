package com.mivaro.mobile.epa.riskcheckmanager.util;

/**
 * The hint of the certificate-number field for the user's certificate type.
 */
public final class TextHintUtil {

    private TextHintUtil() {
    }

    public static String getHint(String cardType) {
        return "".equals(cardType) ? "请输入身份证号码" : "请输入证件号码";
    }
}
