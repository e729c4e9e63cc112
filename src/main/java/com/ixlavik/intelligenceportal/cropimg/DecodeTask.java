/*
 * Runs on a worker thread and tries to read a QR or Data Matrix code from a bitmap, shrinking it
 * to a slightly smaller target size on each of up to 100 attempts. Each attempt goes through
 * QrCodeDecoder.decodeQrCode. The first non-empty text is posted to the callback on the UI thread
 * through the decoder. If every attempt misses, a failure message is posted instead. The finally
 * block clears the decoder's scanning flag whatever the outcome.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.app.Activity;
import android.graphics.Bitmap;


public final class DecodeTask implements Runnable{
    final Bitmap bitmap;
    final Activity activity;
    final QrCodeDecoder.DecodeCallback callback;
    final QrCodeDecoder decoder;

    public DecodeTask(QrCodeDecoder decoder, Bitmap bitmap, Activity activity,
                      QrCodeDecoder.DecodeCallback callback) {
        this.decoder = decoder;
        this.bitmap = bitmap;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap2 = bitmap;
        try {
            // Target length for the shorter side; it drops by 3 per attempt, from 512 down to 215
            // on the hundredth.
            int sizeInt = 512;
            for (int i = 0; i < 100; i++) {
                // Each attempt restarts from the original bitmap, so scaling never compounds
                // across attempts.
                bitmap2 = bitmap;
                // 多次缩放尝试
                float scale = getScale(sizeInt);
                StringBuilder sb = new StringBuilder(
                        "------scaleBitmap---");
                sb.append(scale);
                sb.append("--w:");
                sb.append((int) (bitmap2.getWidth() / scale));
                sb.append("h:");
                sb.append((int) (bitmap2.getHeight() / scale));

                // Only shrinks: a 1024x2048 image at target 512 gets scale 2 and is decoded as a
                // 512x1024 copy, while an image whose shorter side is under the target is decoded
                // at full size.
                if (scale > 1.0f) {
                    bitmap2 = Bitmap.createScaledBitmap(bitmap2,
                            (int) (bitmap2.getWidth() / scale),
                            (int) (bitmap2.getHeight() / scale), true);
                }
                String str = QrCodeDecoder.decodeQrCode(bitmap2);
                sizeInt -= 3;
                System.gc();
                // A null or empty result counts as a miss and the loop moves on to the next,
                // smaller target.
                if (str != null && !str.equals("")) {

                    decoder.postResult(activity, callback, true, str);
                    return;
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                        decoder.postResult(activity, callback, false, "识别异常"
                                + e.getMessage());

                    }
                }
            }
            // Reached only after all 100 attempts missed.
            decoder.postResult(activity, callback, false, "没有识别到有效的二维码");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Clearing the flag here lets a new scan start even after an exception.
            decoder.setScanning(false);
        }
    }

    /**
     * Returns the shorter side of the original bitmap divided by the target; for 1024x2048 and 512
     * that is 2.
     */
    private float getScale(int photoSizeNum) {
        Bitmap bmp = bitmap;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float scale_w = w / (float) photoSizeNum;
        float scale_h = h / (float) photoSizeNum;
        // 根据图片的宽高来确定
        return scale_w < scale_h ? scale_w : scale_h;

    }
}
