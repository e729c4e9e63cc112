/*
 * Brings the crop view into line with the helper's bitmap on the handler's thread, then runs face
 * detection on the calling thread.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class ImageUpdateTask implements Runnable {
    final CropImageHelper helper;

    ImageUpdateTask(CropImageHelper cropImageHelper) {
        helper = cropImageHelper;
    }

    public final void run() {
        // Blocks on the latch until the posted work has run, so this must not run on the handler's
        // own thread.
        final CountDownLatch latch = new CountDownLatch(1);
        final Bitmap b = helper.bitmap;
        helper.handler.post(new Runnable() {
            public final void run() {
                // True only if helper.bitmap was replaced after b was captured. In that case the
                // view is reset to b and the newer bitmap is recycled.
                if (b != helper.bitmap && b != null) {
                    helper.cropView.setImageBitmapResetBase(b, true);
                    helper.bitmap.recycle();
                    helper.bitmap = b;
                }
                if (helper.cropView.getScale() == 1.0F) {
                    helper.cropView.center(true, true);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Detection starts only after the view holds the current bitmap.
        helper.faceDetectTask.run();
    }
}
