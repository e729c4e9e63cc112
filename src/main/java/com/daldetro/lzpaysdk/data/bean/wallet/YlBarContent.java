/*
 * Carries two values of a payment code: an EMV QR code payload and a QR number, both exposed as
 * public fields with plain accessors.
 */
package com.daldetro.lzpaysdk.data.bean.wallet;

public class YlBarContent {
    public String emvQrCode;
    public String qrNo;

    public String getEmvQrCode() {
        return emvQrCode;
    }

    public void setEmvQrCode(String emvQrCode) {
        this.emvQrCode = emvQrCode;
    }

    public String getQrNo() {
        return qrNo;
    }

    public void setQrNo(String qrNo) {
        this.qrNo = qrNo;
    }
}
