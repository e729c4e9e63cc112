// Stand-in for the ID-card OCR engine (vendor SDK with native code, not served by any registry).
// Its app-key check stays in force: the licence check cannot be reached, so initIDCardScan always
// refuses (CommonUtil.ERROR_APP_KEY) and no frame is ever recognized.
package com.pelrofen.idcardscan.sdk;

import android.content.Context;

public class IDCardScanSDK {

    public int initIDCardScan(Context context, String appKey) {
        return CommonUtil.ERROR_APP_KEY;
    }

    public int[] detectBorder(byte[] data, int width, int height, int left, int top, int right, int bottom) {
        return null;
    }

    public ResultData recognize(byte[] data, int width, int height, String savePath) {
        return null;
    }

    public void release() {
    }
}
