package com.ixlavik.intelligenceportal.cropimg;

import android.graphics.Bitmap;

public final class BitmapLuminanceSource extends com.ixlavik.zxing.f {

    private byte[] luminances;
    /**
     * @param bitmap
     *            The image for which to store luminances.
     */
    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        // Holds one int per pixel, width times height.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        luminances = new byte[pixels.length];
        bitmap.getPixels(pixels, 0, a, 0, 0, a, b);

        // the lowest byte of each pixel is taken as its luminance
        for (int i = 0; i < pixels.length; i++) {
            // The cast keeps the lowest byte of each pixel. For example, 0xFF336699 becomes 0x99,
            // which is stored as -103.
            byte luminance = (byte) pixels[i];
            luminances[i] = luminance;
        }
    }

    @Override
    public byte[] a() {
        return luminances;
    }

    @Override
    public byte[] a(int y, byte[] row) {
        // Copies a bytes starting at index y*a, so row must hold at least a bytes.
        System.arraycopy(luminances, y * a, row, 0, a);
        return row;
    }
}
