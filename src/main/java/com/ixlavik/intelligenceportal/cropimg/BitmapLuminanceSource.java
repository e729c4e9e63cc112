package com.ixlavik.intelligenceportal.cropimg;

import android.graphics.Bitmap;

public final class BitmapLuminanceSource extends com.google.zxing.LuminanceSource {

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
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());

        // the lowest byte of each pixel is taken as its luminance
        for (int i = 0; i < pixels.length; i++) {
            // The cast keeps the lowest byte of each pixel. For example, 0xFF336699 becomes 0x99,
            // which is stored as -103.
            byte luminance = (byte) pixels[i];
            luminances[i] = luminance;
        }
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Copies width bytes starting at index y*width, so row must hold at least width bytes.
        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
