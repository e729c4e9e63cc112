package com.ixlavik.intelligenceportal.alipay;

/**
 * The Alipay result string ({@code resultStatus={9000};memo={...};result={...}}) split into its three
 * fields; resultInfo is the memo (the message shown), result the order's result text.
 */
public class PayResult {

    public String resultStatus;
    public String resultInfo;
    public String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            } else if (part.startsWith("memo")) {
                resultInfo = value(part, "memo");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }
}
