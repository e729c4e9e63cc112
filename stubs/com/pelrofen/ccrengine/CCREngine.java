// Stand-in for the bank-card OCR engine (vendor SDK with native code, not served by any registry).
// Its app-key check stays in force: init always refuses (CommonUtil.ERROR_APP_KEY) and no frame is
// ever recognized.
package com.pelrofen.ccrengine;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

public class CCREngine {

    public int init(Context context, String appKey) {
        return CommonUtil.ERROR_APP_KEY;
    }

    public int[] detectBorder(byte[] data, int width, int height, int left, int top, int right, int bottom) {
        return null;
    }

    public ResultData recognize(byte[] data, int width, int height) {
        return null;
    }

    public Bitmap ProcessImage(byte[] data, int width, int height, int[] points, int rotateAngle) {
        return null;
    }

    public void release() {
    }

    public static class ResultData implements Serializable {
        private static final long serialVersionUID = 1L;

        private int code;
        private int rotateAngle;
        private int[] cardNumPos;
        private String cardNumber;
        private String cardHolderName;
        private String cardValidThru;
        private String cardInsName;
        private String cardInsId;
        private String bankCardType;
        private String creditCardType;

        public int getCode() { return code; }
        public int getRotateAngle() { return rotateAngle; }
        public int[] getCardNumPos() { return cardNumPos; }
        public String getCardNumber() { return cardNumber; }
        public String getCardHolderName() { return cardHolderName; }
        public String getCardValidThru() { return cardValidThru; }
        public String getCardInsName() { return cardInsName; }
        public String getCardInsId() { return cardInsId; }
        public String getBankCardType() { return bankCardType; }
        public String getCreditCardType() { return creditCardType; }
    }
}
