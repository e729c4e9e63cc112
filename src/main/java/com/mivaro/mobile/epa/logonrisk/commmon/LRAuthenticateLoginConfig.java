/*
 * Builds the endpoint addresses and the help-page address for the SMS login-risk flow from the
 * current environment configuration. It also holds the timing and label format for the SMS resend
 * countdown.
 */
package com.mivaro.mobile.epa.logonrisk.commmon;

import com.mivaro.mobile.epa.kits.common.Environment_Config;

public class LRAuthenticateLoginConfig {

    /**
     * Resolves the basic-server base address on each call. The two URL constants below call it
     * only once, during class initialization.
     */
    public static String baseBasicUrl(){
        return Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.basic);
    }

    /** 发送短信验证码 */
    public static final String urlSendSMSCodeByPassport = baseBasicUrl() + "openMerchants/sendSmsCode";

    /** 短信验证码登录 */
    public static final String urlVerifyBindByPassport = baseBasicUrl() + "openMerchants/loginBySmsCode";

    public static String urlHelper = "";

    static {
        // Chooses the help page by network type. Any type not matched here leaves urlHelper as the
        // empty string.
        if (Environment_Config.NetType.PRD == Environment_Config.mNetType) {
            urlHelper = "https://help-prd.example/fipces/help/route.htm?chnCd=yzm&sndCatCd=yzm_qbwt";
        } else if (Environment_Config.NetType.PREXG == Environment_Config.mNetType) {
            urlHelper = "https://help-prexg.example/fipces/help/route.htm?chnCd=yzm&sndCatCd=yzm_qbwt";
        } else if (Environment_Config.NetType.PRE == Environment_Config.mNetType || Environment_Config.NetType.PREJB == Environment_Config.mNetType) {
            urlHelper = "https://help-pre.example/fipces/help/route.htm?chnCd=yzm&sndCatCd=yzm_qbwt";
        }
    }

    public static final int SMS_COUNT_DOWN = 60 * 1000;

    public static final int SMS_COUNT_INTERVEL = 1000;

    public static final String SMS_COUNT_TXT = "%d s";

}
