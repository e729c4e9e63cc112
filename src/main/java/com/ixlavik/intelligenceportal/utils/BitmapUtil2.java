package com.ixlavik.intelligenceportal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Head pictures cut to a circle, and pictures scaled down for display. */
public final class BitmapUtil2 {

    private static final int DISPLAY_MAX = 1024;

    private BitmapUtil2() {
    }

    /** The centre square of the bitmap cut to a circle; null for null. */
    public static Bitmap toRoundBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public static Bitmap roundBitmap(Bitmap source) {
        return toRoundBitmap(source);
    }

    public static Bitmap toHeadBitmap(Bitmap source) {
        return toRoundBitmap(source);
    }

    public static Bitmap toHeadImage(Bitmap source) {
        return toRoundBitmap(source);
    }

    public static Bitmap toAvatarBitmap(Bitmap source) {
        return toRoundBitmap(source);
    }

    public static Bitmap convertBitmap(Bitmap source) {
        return toRoundBitmap(source);
    }

    /** The bitmap scaled so its longer side is at most 1024 pixels. */
    public static Bitmap toDisplayBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (longer <= DISPLAY_MAX) {
            return source;
        }
        float scale = DISPLAY_MAX / (float) longer;
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
    }
}
