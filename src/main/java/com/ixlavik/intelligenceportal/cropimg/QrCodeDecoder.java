/*
 * Decodes QR and Data Matrix codes from bitmaps with ZXing and delivers results to a callback on
 * the UI thread. A lock-guarded scanning flag records whether a decode is running; DecodeTask
 * clears it when it finishes. decodeQrCode is static and holds no state, so each call builds its
 * own reader and hints.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

public final class QrCodeDecoder {
    /**
     * 识别结果回调
     */
    public interface DecodeCallback {
        public void onResult(boolean b, String err);
    }

    /**
     * Read and written only while holding lock, so worker and UI threads see a consistent value.
     */
    private boolean scanning = false;
    private Object lock = new Object();


    /**
     * Wraps the callback in runOnUiThread so callers on worker threads can report results safely
     * to UI code.
     */
    public final void postResult(final Activity activity,
                                 final DecodeCallback callback, final boolean result,
                                 final String err) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                callback.onResult(result, err);

            }
        });
    }


    /**
     * Wraps the bitmap as luminance data, binarizes it with HybridBinarizer, and runs
     * MultiFormatReader with the hints below. Returns the decoded text, or null when decoding
     * throws, including when no code is found.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        String str = null;
        com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();
        Hashtable<com.google.zxing.DecodeHintType, Object> hintMap = new Hashtable<com.google.zxing.DecodeHintType, Object>(
                2);
        Vector<com.google.zxing.BarcodeFormat> decodeFormats = new Vector<com.google.zxing.BarcodeFormat>();
        // The list was just created, so this branch always runs and the two formats are always
        // added.
        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector<com.google.zxing.BarcodeFormat>();
            decodeFormats.add(com.google.zxing.BarcodeFormat.QR_CODE);
            decodeFormats.add(com.google.zxing.BarcodeFormat.DATA_MATRIX);
        }
        hintMap.put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // TRY_HARDER makes ZXing spend more time searching, which matters because DecodeTask calls
        // this up to 100 times.
        hintMap.put(com.google.zxing.DecodeHintType.TRY_HARDER, true);
        hintMap.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8");

        try {
            HybridBinarizer source = new HybridBinarizer(
                    new BitmapLuminanceSource(bitmap));
            com.google.zxing.BinaryBitmap bitmap1 = new com.google.zxing.BinaryBitmap(
                    source);
            str = reader.decode(bitmap1, hintMap).getText();

        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("---------barcode---------");
            sb.append(e.getMessage());
            e.printStackTrace();
        }

        return str;
    }


    public final boolean getScanning() {
        synchronized (lock) {
            return scanning;
        }
    }

    public final void setScanning(boolean decoding) {
        synchronized (lock) {
            this.scanning = decoding;
        }
    }





}
