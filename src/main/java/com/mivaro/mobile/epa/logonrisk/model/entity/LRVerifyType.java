/*
 * Maps paper-type codes to their display names through a chain of LRStringUtils.equals checks.
 */
package com.mivaro.mobile.epa.logonrisk.model.entity;

import com.mivaro.mobile.epa.logonrisk.utils.LRStringUtils;

public class LRVerifyType {
    public static final String IDCARD = "131000000010";//身份证
    public static final String OFFICER = "131000000060";//军官证
    public static final String HKMP = "131000000100";//港澳通行证
    public static final String TAIWAN = "131000000030";//台胞证
    public static final String HK_IDCARD = "131000000160";//香港身份证
    public static final String PASSPORT = "131000000050";//护照


    public static String getTypeName(String papertype){
        if(LRStringUtils.equals(papertype,IDCARD)){
            return "身份证";
        }else if(LRStringUtils.equals(papertype,OFFICER)){
            return "军官证";
        }else if(LRStringUtils.equals(papertype,HKMP)){
            return "港澳通行证";
        }else if(LRStringUtils.equals(papertype,TAIWAN)){
            return "台胞证";
        }else if(LRStringUtils.equals(papertype,HK_IDCARD)){
            return "香港身份证";
        }else if(LRStringUtils.equals(papertype,PASSPORT)){
            return "护照";
        }
        // Any value that matches none of the six constants, such as an unlisted code, gets the
        // ID-card name.
        return "身份证";
    }
}
