/*
 * Runs Android face detection on a reduced copy of the helper's bitmap, then posts
 * FaceHighlightTask to the helper's handler. Results are kept in fields that the posted task
 * reads. It does the detection on the calling thread, which ImageUpdateTask provides after the
 * image swap.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class FaceDetectTask implements Runnable {
    FaceDetector.Face faces[];
    Matrix imageMatrix;
    int faceCount;
    float scale;
    final CropImageHelper helper;

    FaceDetectTask(CropImageHelper cropImageHelper) {
        this.helper = cropImageHelper;
        this.scale = 1.0F;
        // The array length is passed to the detector as its maximum, so at most three faces are
        // reported.
        this.faces = new FaceDetector.Face[3];
    }

    public final void run() {
        this.imageMatrix = this.helper.cropView.getImageMatrix();
        Bitmap bitmapTemp;
        if (this.helper.bitmap == null) {
            bitmapTemp = null;
        } else {
            // detect on a copy at most 256 pixels wide
            if (this.helper.bitmap.getWidth() > 256) {
                scale = 256.0F / helper.bitmap.getWidth();
            }
            Matrix matrix1 = new Matrix();
            matrix1.setScale(this.scale, this.scale);
            bitmapTemp = Bitmap.createBitmap(helper.bitmap, 0, 0, helper.bitmap.getWidth(), helper.bitmap.getHeight(), matrix1, true);
        }
        // A 1024-pixel-wide bitmap gives scale 0.25 and a 256-wide copy; this line then stores
        // 4.0, the ratio from the copy back to full-size pixels.
        this.scale = 1.0F / this.scale;
        if (bitmapTemp != null) {
            this.faceCount = new FaceDetector(bitmapTemp.getWidth(), bitmapTemp.getHeight(), this.faces.length).findFaces(bitmapTemp, this.faces);
        }
        // createBitmap can return the source bitmap itself, so only a distinct copy is recycled.
        if (bitmapTemp != null && bitmapTemp != helper.bitmap) {
            bitmapTemp.recycle();
        }
        this.helper.handler.post(new FaceHighlightTask(this));
    }
}
