package com.ixlavik.intelligenceportal.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/** Draws a one- or two-dimensional code (ZXing) into a black-on-white bitmap of the given size. */
public final class BarcodeBitmapUtil {

    private BarcodeBitmapUtil() {
    }

    /** At the size of the social card's barcode panel (SocialCard, drawn at 73,927 under the 1343-wide card). */
    public static Bitmap createBarcodeBitmap(String content, BarcodeFormat format) {
        return createBarcodeBitmap(content, format, 1197, 300);
    }

    /** null when the content cannot be encoded in that format. */
    public static Bitmap createBarcodeBitmap(String content, BarcodeFormat format, int width, int height) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, Math.max(width, 1), Math.max(height, 1));
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
