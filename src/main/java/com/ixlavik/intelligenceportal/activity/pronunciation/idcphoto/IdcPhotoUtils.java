package com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Turns a camera preview frame (NV21) into a bitmap for IdcPhotoMask to clip.
 */
public class IdcPhotoUtils {

    /**
     * The frame of the given size as a bitmap; a front-camera frame is mirrored so it reads as the
     * preview shows it. Null when the data does not hold a frame of that size.
     */
    public static Bitmap convertYuvData(byte[] data, int width, int height, boolean isFront) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return null;
        }
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || !isFront) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
