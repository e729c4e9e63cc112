// Stand-in for the bank-card OCR SDK's error texts (see CCREngine).
package com.pelrofen.ccrengine;

public class CommonUtil {

    public static final int ERROR_APP_KEY = -1;

    public static String commentMsg(int code) {
        return code == ERROR_APP_KEY ? "应用密钥校验失败，识别引擎不可用" : "识别引擎错误";
    }
}
