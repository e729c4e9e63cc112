/*
 * Rounds a decimal amount string half up to two places and returns it as a string. getInstance
 * lazily creates one shared instance, but formatAmount is static and does not need it.
 */
package com.ixlavik.intelligenceportal.utils;

import java.math.BigDecimal;

/**
 * 功能:金额格式化工具类
 * 
 */
public final class AmountFormatter
{
    
    /** 实例 */
    private static AmountFormatter instance;
    
    /**
     * 方法:获取实例
     * 
     * @return 实例
     */
    public static AmountFormatter getInstance()
    {
        if(instance == null)
        {
            instance = new AmountFormatter();
        }
        return instance;
    }
    
    /**
     * 
     * 方法:格式化金额
     * 
     * @param amt
     *            原始金额
     * @return 格式化后的金额
     */
    public static String formatAmount(String amt)
    {
        BigDecimal formatedAmt = new BigDecimal(amt);
        // For example "12.345" gives "12.35" and "7" gives "7.00". A null amt throws from the
        // BigDecimal constructor, and so does one that cannot be parsed.
        formatedAmt = formatedAmt.setScale(2, BigDecimal.ROUND_HALF_UP);
        return formatedAmt.toString();
    }
}
