/*
 * Holds a single payment code string, readable directly or through the accessor pair.
 */
package com.daldetro.lzpaysdk.data.bean.wallet;

public class NjBarContent {
    public String payCode;

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }
}
