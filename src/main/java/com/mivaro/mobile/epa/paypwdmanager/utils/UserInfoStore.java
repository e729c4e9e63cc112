package com.mivaro.mobile.epa.paypwdmanager.utils;

/**
 * The signed-in user's name, ID and bound mobile, as the exchange gave them: a new password may
 * not be a run of the ID or mobile number.
 */
public final class UserInfoStore {

    private static String userName;
    private static String idCardNo;
    private static String idType;
    private static String mobileNo;

    private UserInfoStore() {
    }

    public static void saveUserInfo(String name, String idNo, String type, String mobile) {
        userName = name;
        idCardNo = idNo;
        idType = type;
        mobileNo = mobile;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getIdCardNo() {
        return idCardNo;
    }

    public static String getIdType() {
        return idType;
    }

    public static String getMobileNo() {
        return mobileNo;
    }
}
