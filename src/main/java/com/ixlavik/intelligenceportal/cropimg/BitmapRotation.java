/*
 * Wraps a bitmap with a clockwise rotation in degrees and reports the rotated image's size and
 * drawing transform. getRotationMatrix uses getRotatedWidth and getRotatedHeight, which swap the
 * bitmap's sides for odd multiples of 90.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapRotation {
    Bitmap bitmap;

    int rotation;

    public BitmapRotation(Bitmap bm) {

        bitmap = bm;
        rotation = 0;
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        // With no rotation the identity matrix is returned unchanged.
        if (rotation != 0) {
            // Rotate around the bitmap centre, then move into the rotated bounds.
            matrix.preTranslate(-(bitmap.getWidth() / 2),
                    -(bitmap.getHeight() / 2));
            // The centre moves to the origin, turns there, then shifts by half the rotated size.
            // For example, a 200x100 bitmap at 90 maps its corner (0,0) to (100,0), inside 100x200
            // bounds.
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2,
                    getRotatedHeight() / 2);
        }
        return matrix;
    }

    private boolean isSwapped() {
        // True for 90 and 270. Integer division truncates other angles, so 135 counts as swapped.
        return (rotation / 90) % 2 != 0;
    }

    public int getRotatedHeight() {
        if (isSwapped()) {
            return bitmap.getWidth();
        }
        return bitmap.getHeight();
    }

    public int getRotatedWidth() {
        if (isSwapped()) {
            return bitmap.getHeight();
        }
        return bitmap.getWidth();
    }
}
