package com.mivaro.mobile.epa.riskcheckmanager.util;

/**
 * The user's certificate details the host gives the risk check (RiskCheckManager.setUserInfo).
 */
public final class CardTypeUtil {

    private static String authentication = "";
    private static String memberNo = "";
    private static String memberPo = "";
    private static String cardType = "";

    private CardTypeUtil() {
    }

    public static void setUserInfo(String auth, String no, String po, String pcid) {
        authentication = auth == null ? "" : auth;
        memberNo = no == null ? "" : no;
        memberPo = po == null ? "" : po;
        cardType = pcid == null ? "" : pcid;
    }

    /** The certificate type of the user ("" for the resident ID card). */
    public static String getCardType() {
        return cardType;
    }

    /** How the bank list is shown: "" groups the banks by letter (the only mode this SDK has). */
    public static String getListMode() {
        return "";
    }
}
