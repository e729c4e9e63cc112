/*
 * Holds the string codes for identity and SMS verification, plus an integer constant.
 */
package com.mivaro.mobile.epa.logonrisk.commmon;

public class LRConstants {
    /**
     * 验证方式
     */
    public static final String VERIFY_TYPE_IDENTITY = "001";
    public static final String VERIFY_TYPE_SMS = "002";
    public static final int NUM_3 = 3;
}
