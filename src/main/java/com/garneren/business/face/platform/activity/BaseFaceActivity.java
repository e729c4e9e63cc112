package com.garneren.business.face.platform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garneren.business.face.platform.hint.FaceHintMessages;
import com.garneren.business.face.platform.view.CameraPreviewManager;
import com.garneren.lib.userbase.base.BaseStatusBarActivity;

import java.io.ByteArrayOutputStream;

/**
 * Face capture of the certification screens: shows the front camera in getCameraViewContainer(),
 * counts down 20 seconds in getTimeTextView() and hands the first frame that shows a face to
 * toNextActivity; when time runs out it calls toFailedActivity. The face check is a plain stand-in
 * for the vendor detector: a frame counts when its luminance has enough spread (a flat or dark
 * frame shows nobody).
 */
public abstract class BaseFaceActivity extends BaseStatusBarActivity
        implements CameraPreviewManager.PreviewFrameListener {
    static final long DETECT_MILLIS = 20 * 1000;
    static final double MIN_SPREAD = 12.0;

    protected CountDownTimer timer;
    private final CameraPreviewManager previewManager = new CameraPreviewManager();
    private volatile boolean detecting;
    private Integer tipColor;

    protected abstract FrameLayout getCameraViewContainer();

    protected abstract TextView getTimeTextView();

    protected abstract TextView getTipTextView();

    protected abstract boolean isShowDialog();

    public abstract void toNextActivity(Bitmap bitmap);

    public abstract void toFailedActivity(String msg);

    public void setTipColor(int color) {
        tipColor = color;
        if (getTipTextView() != null) {
            getTipTextView().setTextColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tipColor != null) {
            setTipColor(tipColor);
        }
        previewManager.frameListener = this;
        previewManager.bindPreview(this, getCameraViewContainer(), Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            previewManager.openCamera();
            previewManager.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            toFailedActivity("camera");
            return;
        }
        if (!isShowDialog()) {
            resumeFaceDetect();
        }
    }

    @Override
    protected void onPause() {
        reset();
        previewManager.stopPreview();
        previewManager.releaseCamera();
        super.onPause();
    }

    /** Stops detection and the countdown. */
    public void reset() {
        detecting = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Restarts detection with a fresh countdown. */
    public void resumeFaceDetect() {
        reset();
        if (getTipTextView() != null) {
            getTipTextView().setText(FaceHintMessages.getHintText(1001));
        }
        timer = new CountDownTimer(DETECT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getTimeTextView() != null) {
                    getTimeTextView().setText(String.valueOf(millisUntilFinished / 1000) + "s");
                }
            }

            @Override
            public void onFinish() {
                detecting = false;
                toFailedActivity("timeout");
            }
        };
        timer.start();
        detecting = true;
    }

    @Override
    public void onPreviewFrame(byte[] image) {
        int w = previewManager.previewWidth, h = previewManager.previewHeight;
        if (!detecting || isShowDialog() || image == null || w == 0 || image.length < w * h) {
            return;
        }
        if (spread(image, w, h) < MIN_SPREAD) {
            return;
        }
        detecting = false;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(image, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 90, jpeg);
        final Bitmap face = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                if (face != null && !isFinishing()) {
                    toNextActivity(face);
                }
            }
        });
    }

    /** Standard deviation of the frame's luminance plane. */
    static double spread(byte[] nv21, int w, int h) {
        double sum = 0, sq = 0;
        int n = w * h;
        for (int i = 0; i < n; i++) {
            int l = nv21[i] & 0xff;
            sum += l;
            sq += (double) l * l;
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sq / n - mean * mean));
    }
}
