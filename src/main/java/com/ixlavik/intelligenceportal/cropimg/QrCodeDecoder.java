package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixlavik.zxing.common.m_2;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes QR codes from bitmaps and tracks whether a scan is running. The flag is guarded by lock
 * because the worker thread and the UI thread both touch it.
 */
public final class QrCodeDecoder {
    /**
     * 识别结果回调
     */
    public interface DecodeCallback {
        public void onResult(boolean b, String err);
    }

    private boolean scanning = false;
    private Object lock = new Object();


    public final void postResult(final Activity activity,
                                 final DecodeCallback callback, final boolean result,
                                 final String err) {
        // The callback always runs on the UI thread, whichever thread posts it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                callback.onResult(result, err);

            }
        });
    }


    /**
     * Returns null when nothing is found or decoding throws. Exceptions are swallowed here.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        String str = null;
        com.ixlavik.zxing.g reader = new com.ixlavik.zxing.g();
        Hashtable<com.ixlavik.zxing.d_2, Object> hintMap = new Hashtable<com.ixlavik.zxing.d_2, Object>(
                2);
        Vector<com.ixlavik.zxing.a_2> decodeFormats = new Vector<com.ixlavik.zxing.a_2>();
        // The vector was just created, so this branch always runs and both formats are always set.
        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector<com.ixlavik.zxing.a_2>();
            decodeFormats.add(com.ixlavik.zxing.a_2.a);
            decodeFormats.add(com.ixlavik.zxing.a_2.b);
        }
        hintMap.put(com.ixlavik.zxing.d_2.c, decodeFormats);
        hintMap.put(com.ixlavik.zxing.d_2.d, true);
        hintMap.put(com.ixlavik.zxing.d_2.e, "utf-8");

        try {
            // Luminance comes from BitmapLuminanceSource, which keeps the low byte of each pixel.
            m_2 source = new m_2(
                    new BitmapLuminanceSource(bitmap));
            com.ixlavik.zxing.c_2 bitmap1 = new com.ixlavik.zxing.c_2(
                    source);
            str = reader.a(bitmap1, hintMap).a;

        } catch (Exception e) {
            PrintStream out = System.out;
            StringBuilder sb = new StringBuilder("---------barcode---------");
            sb.append(e.getMessage());
            e.printStackTrace();
        }
        PrintStream out = System.out;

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
