/*
 * Supplies the fixed business code that RiskInfoHelper passes with every risk info request.
 */
package com.mivaro.epafusion.cookie;

public class RiskConfig {
    public RiskConfig() {
    }

    public static String getRiskBizCode() {
        return "120000";
    }
}
