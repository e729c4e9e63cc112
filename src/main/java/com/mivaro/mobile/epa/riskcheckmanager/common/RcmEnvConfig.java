package com.mivaro.mobile.epa.riskcheckmanager.common;

import com.mivaro.mobile.epa.kits.common.Environment_Config;

/**
 * The risk-check servers, taken from the shared environment when the instance is built.
 */
public final class RcmEnvConfig {

    private static RcmEnvConfig instance;

    /** Help page of the bank-card checks. */
    public String bankManagerHelpUrl;
    /** Signed bank cards the user may check with. */
    public String bankCheckListUrl;
    /** Checks a bank card number against the signed card. */
    public String bankCardVerifyUrl;
    /** Checks the ID number with the card check's validate id. */
    public String idNoVerifyUrl;
    /** Banks that offer quick payment, by card type. */
    public String bankListUrl;
    /** Compares the uploaded face picture with the user's ID photo. */
    public String faceCheckUrl;

    private RcmEnvConfig() {
        String ftisUrl = Environment_Config.getInstance().ftisUrl;
        bankManagerHelpUrl = Environment_Config.getInstance().helpCenterUrl;
        bankCheckListUrl = ftisUrl + "safe/querySignBankList.do?";
        bankCardVerifyUrl = ftisUrl + "safe/validateSignBankCard.do?";
        idNoVerifyUrl = ftisUrl + "safe/validateIdNo.do?";
        bankListUrl = ftisUrl + "quickPayment/queryBankList.do?";
        faceCheckUrl = ftisUrl + "safe/validateFace.do?";
    }

    public static synchronized RcmEnvConfig getInstance() {
        if (instance == null) {
            instance = new RcmEnvConfig();
        }
        return instance;
    }
}
