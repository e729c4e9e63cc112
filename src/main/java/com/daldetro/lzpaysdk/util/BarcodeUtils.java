/*
 * Renders text into black-and-white ARGB bitmaps with ZXing, as QR codes or as Code 128 barcodes.
 * Both methods encode to a BitMatrix, map each set module to opaque black and each clear one to
 * opaque white in an int pixel array, then copy that array into a new Bitmap. Each method returns
 * null when encoding fails.
 */
package com.daldetro.lzpaysdk.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public final class BarcodeUtils {

    public static Bitmap createQrCode(String codedContent, int width, int height) {
        // Null or empty text and negative sizes return null before any encoding is tried.
        if (TextUtils.isEmpty(codedContent) || width < 0 || height < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码(支持中文)
            // Level H is the highest error-correction level and recovers about 30% of codewords.
            // It costs more modules per symbol.
            hst.put(EncodeHintType.ERROR_CORRECTION, "H"); // 设置容错级别
            // The margin is the quiet zone in modules. A value of 1 is narrower than ZXing's
            // default of 4.
            hst.put(EncodeHintType.MARGIN, "1"); // 设置二维码边的空度，非负数
            BitMatrix matrix = new QRCodeWriter().encode(codedContent,
                    BarcodeFormat.QR_CODE, width, height, hst); // 生成二维码矩阵信息
            // The index y*width+x lays pixels out row by row. For example, with width 200 the
            // pixel at (3, 2) is at index 403.
            int[] pixels = new int[width * height]; // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap,具体参考api
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap createCode128(String content, int width, int height) {
        Bitmap bitmap;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix;
        try {
            // No hints are passed, so ZXing's default margin applies. The matrix may come back
            // wider than width when the content needs more modules.
            matrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            matrix = null;
        }
        if (matrix != null) {
            // Sizing the pixel array from the matrix rather than from the arguments keeps
            // y*mWidth+x in bounds, whatever size ZXing chose.
            int mWidth = matrix.getWidth();
            int mHeight = matrix.getHeight();
            int[] pixels = new int[mWidth * mHeight];
            for (int y = 0; y < mHeight; y++) {
                for (int x = 0; x < mWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * mWidth + x] = 0xff000000;
                    } else {
                        pixels[y * mWidth + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            return bitmap;
        }
        return null;
    }

}
