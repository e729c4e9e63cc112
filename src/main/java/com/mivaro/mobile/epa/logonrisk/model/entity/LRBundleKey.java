/*
 * Keys for the extras LRAuthLoginManager puts in the Bundle that opens the verification screen.
 */
package com.mivaro.mobile.epa.logonrisk.model.entity;

public class LRBundleKey {

    public static final String TICKET = "TICKET";
    public static final String VERIFY_TYPE = "VERIFY_TYPE";
    public static String PAPER_TYPE = "PAPER_TYPE";
    public static String PHONE = "PHONE";


}
