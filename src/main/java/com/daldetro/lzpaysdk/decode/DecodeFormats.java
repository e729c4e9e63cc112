package com.daldetro.lzpaysdk.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The code formats the scan tab reads: the usual ones first, then the rarer ones.
 */
public final class DecodeFormats {

    public static Collection<BarcodeFormat> primaryFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39);
    }

    public static Collection<BarcodeFormat> additionalFormats() {
        return EnumSet.of(BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
                BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
    }
}
