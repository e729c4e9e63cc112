/*
 * Holds the bitmap shown in a CropImageView, the handler whose thread updates that view, and the
 * highlight that is currently selected. Worker threads reach the view by posting to this handler
 * and blocking on a CountDownLatch until the posted work has run. rotate, ImageUpdateTask and
 * FaceHighlightTask change the bitmap or the view's highlights only inside work run by this
 * handler. rotate runs on a fresh thread wrapped by ProgressRunnable, which sends message 2000
 * before the work and 2001 after it. saveTempBitmap writes a bitmap as JPEG into the shared crop
 * directory.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public final class CropImageHelper {
    public static final String appDirectory = AppFileUtils.ixlavikRegisterImageDir;
    /**
     * Fixed "crop" subdirectory under the register image directory; saveTempBitmap creates it when
     * it is missing.
     */
    public static final File cropDirectory = new File(appDirectory, "crop");

    final Context context;
    final CropImageView cropView;
    final Handler handler;
    Bitmap bitmap;
    public HighlightView selectedView;
    public boolean multipleFaces;
    public boolean hasFace;
    /**
     * Built with a reference to this helper, so it reads whatever bitmap and view the helper holds
     * when it runs; ImageUpdateTask runs it after the image swap.
     */
    Runnable faceDetectTask = new FaceDetectTask(this);

    public CropImageHelper(Context context, CropImageView cropView, Handler handler) {
        this.context = context;
        this.cropView = cropView;
        // Gives the view a back-reference to this helper.
        this.cropView.setCropImage(this);
        this.handler = handler;
    }

    public final void rotate(final float rotation) {
        // context must be an Activity, or this cast throws ClassCastException; nothing happens
        // once the activity is finishing.
        if (!((Activity) context).isFinishing()) {
            runWithProgress(context.getResources().getString(R.string.gl_wait), new Runnable() {
                public final void run() {
                    // This code runs on the thread started by runWithProgress. The latch holds it
                    // until the rotation has run on the handler's thread, so ProgressRunnable's
                    // 2001 message comes after the rotation.
                    final CountDownLatch latch = new CountDownLatch(1);
                    handler.post(new Runnable() {
                        public final void run() {
                            try {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(rotation);
                                // Replaces the bitmap with a rotated copy, so with rotation 90 a
                                // 400x300 image becomes 300x400. The view is then reset to the
                                // copy, and its first highlight, if there is one, becomes the
                                // selected one and is made visible.
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                cropView.resetView(bitmap);

                                if (cropView.mHighlightViews.size() > 0) {
                                    selectedView = cropView.mHighlightViews.get(0);
                                    selectedView.visible = true;
                                }
                            } catch (Exception e) {
                            }
                            // Counted down outside the try, so the waiting thread is released even
                            // when the rotation throws.
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }, handler);
        }
    }

    /**
     * Always writes crop/mm.jpg as JPEG at quality 75, replacing the previous file. Returns the
     * file's path, or null when the file cannot be opened or written.
     */
    public static String saveTempBitmap(Bitmap bitmap) {
        if (!cropDirectory.exists()) {
            cropDirectory.mkdirs();
        }
        File temp = new File(cropDirectory, "mm.jpg");
        String tempImagePath = temp.toString();
        try {
            FileOutputStream out = new FileOutputStream(temp);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
            return tempImagePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs a task on the current worker thread between two messages on handler. Message 2000 is
     * sent from the handler's thread before the task starts, and 2001 is sent after the task
     * finishes or throws.
     */
    final class ProgressRunnable implements Runnable {
        private final String message;
        private final Runnable task;
        final Handler handler;

        public ProgressRunnable(String message, Runnable task, Handler handler) {
            this.message = message;
            this.task = task;
            this.handler = handler;
        }

        public final void run() {
            // Waits until message 2000 has been sent from the handler's thread, so it is queued
            // ahead of anything the task posts.
            final CountDownLatch latch = new CountDownLatch(1);
            handler.post(new Runnable() {
                public final void run() {
                    try {
                        handler
                                .sendMessage(handler.obtainMessage(2000));
                    } catch (Exception e) {
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            try {
                task.run();
            } finally {
                // Placed in finally so 2001 is sent even if the task throws; this message is sent
                // from the worker thread.
                handler
                        .sendMessage(handler.obtainMessage(2001));
            }
        }
    }

    /**
     * Returns at once; the task and both messages happen on a new thread.
     */
    final void runWithProgress(String message, Runnable task, Handler handler) {
        new Thread(new ProgressRunnable(message, task, handler)).start();
    }
}
