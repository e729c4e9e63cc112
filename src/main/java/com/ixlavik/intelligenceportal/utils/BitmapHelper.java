package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.graphics.Bitmap;

/** Fits the template images, drawn for a 750 px wide design, to this screen's width. */
public final class BitmapHelper {

    private static final float DESIGN_WIDTH = 750f;
    private static BitmapHelper instance;
    private final float scale;

    private BitmapHelper(Context context) {
        scale = context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    public static synchronized BitmapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapHelper(context.getApplicationContext());
        }
        return instance;
    }

    public Bitmap transform(Bitmap bitmap) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return w == bitmap.getWidth() && h == bitmap.getHeight() ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
