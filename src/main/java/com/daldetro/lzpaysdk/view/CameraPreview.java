/*
 * Shows a live camera preview in a SurfaceView child and hands each preview frame, turned to match
 * the display, to a FrameCallback. onResume and onPause post the camera open, configure and
 * release work to a dedicated HandlerThread, so those steps run in call order off the UI thread.
 * The surface callbacks attach the camera to the holder and start or stop the preview. The
 * computed displayOrientation is shared by onLayout, which sizes the SurfaceView to fill and crop,
 * and by the frame listener, which rotates frames and swaps width and height. A single reused
 * buffer feeds frames, and the first frame after each resume starts a repeating autofocus loop on
 * focusHandler.
 */
package com.daldetro.lzpaysdk.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldetro.lzpaysdk.util.DebugLog;
import com.daldetro.lzpaysdk.util.FrameRotator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * What code for the autofocus loop message. It is static, so every instance uses the same
     * value, but removeMessages only clears messages on the handler it is called on.
     */
    static int focusMessageWhat = 0;
    int cameraId = 0;
    private SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Preview size requested from the camera in onResume and surfaceChanged; frame rotation,
     * layout and the callback buffer size all assume frames of exactly this size.
     */
    private final int previewWidth = 1280;
    private final  int previewHeight = 960;
    /**
     * Camera open, configuration and release run on this thread. Because Camera.open is called
     * here, the camera delivers its frame and autofocus callbacks on this thread's looper as well.
     */
    private HandlerThread cameraThread;
    private Handler cameraThreadHandler;
    Handler mainHandler;
    /**
     * Set in onResume so the next onLayout re-sizes the surface for a new displayOrientation even
     * when the view bounds did not change.
     */
    boolean layoutPending = false;
    /**
     * Clockwise degrees (0, 90, 180 or 270) computed in onResume from the screen rotation and the
     * camera mounting angle; it drives both the surface aspect in onLayout and the frame rotation.
     */
    int displayOrientation;
    private boolean frameScheduled = false;
    Camera camera;
    private FrameCallback frameCallback;
    /**
     * Runs a repeating autofocus loop on the looper of the thread that constructs this view: each
     * message starts an autofocus, and its result schedules the next message.
     */
    Handler focusHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == focusMessageWhat) {
                if (camera != null) {
                    try {
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public final void onAutoFocus(boolean flag, Camera camera) {
                                // A successful focus waits 2 seconds before focusing again; a
                                // failed one retries at once.
                                if (flag) {
                                    focusHandler
                                            .sendEmptyMessageDelayed(focusMessageWhat, 2000);
                                } else {
                                    focusHandler.sendEmptyMessage(focusMessageWhat);
                                }
                            }
                        });
                    } catch (Exception exception) {
                        // A failed autoFocus call is printed and not rescheduled, which ends the
                        // loop until the first frame after the next resume starts it again.
                        exception.printStackTrace();
                    }
                }
            }
        }
    };
    Camera.PreviewCallback previewFrameListener = new Camera.PreviewCallback() {
        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {
            // The single buffer goes back to the camera queue once the frame has been handled.
            // setPreviewCallbackWithBuffer delivers frames only while a buffer is queued.
            byte[] frameBuffer = data;
            if (frameCallback != null) {
                // Width and height start as the camera's landscape size and are swapped below for
                // 90 and 270 degrees, so a 1280 by 960 frame is reported as 960 by 1280 when
                // turned a quarter.
                int frameRotate = displayOrientation;
                int frameWidth = previewWidth;
                int frameHeight = previewHeight;
                if (frameRotate == 90) {
                    data = FrameRotator.rotateFrame(data);
                } else if (frameRotate == 180) {
                    data = FrameRotator.reverseFrame(data);
                } else if (frameRotate == 270) {
                    // 1280 × 960 × 3 / 2 = 1843200 bytes, the size of one NV21 frame: a full Y
                    // plane plus a half-size interleaved chroma plane.
                    byte[] buffer = new byte[1843200];
                    int bufferIdx = 0;
                    int iX;
                    int iY;
                    // Copies the Y plane column by column, so each source column becomes one run
                    // of 960 bytes.
                    for (iX = 0; iX < frameWidth; ++iX) {
                        int inputIdx = 0;
                        for (iY = 0; iY < frameHeight; ++iY) {
                            buffer[bufferIdx] = (data[inputIdx + iX]);
                            ++bufferIdx;
                            inputIdx += frameWidth;
                        }
                    }
                    // Copies the interleaved chroma pairs the same way; the chroma plane has 480
                    // rows, half of 960.
                    for (iX = 0; iX < frameWidth; iX += 2) {
                        int inputIdx = frameWidth * frameHeight;
                        for (iY = 0; iY < 480; ++iY) {
                            buffer[bufferIdx] = (data[inputIdx + iX]);
                            buffer[bufferIdx + 1] = (data[inputIdx + iX + 1]);
                            bufferIdx += 2;
                            inputIdx += frameWidth;
                        }
                    }
                    // 90 then 180 degrees gives the 270 degree frame
                    data = FrameRotator.reverseFrame(FrameRotator.rotateFrame(data));
                }
                if (frameRotate == 270 || frameRotate == 90) {
                    frameWidth = previewHeight;
                    frameHeight = previewWidth;
                }
                // When displayOrientation is 0, data is the camera's own buffer, which is queued
                // back right after onFrame returns, so a receiver that keeps the bytes beyond the
                // call needs its own copy.
                frameCallback.onFrame(data, frameWidth, frameHeight);
            }
            // Queuing the buffer only after onFrame has run keeps the camera from writing the next
            // frame into it while the callback still reads it.
            camera.addCallbackBuffer(frameBuffer);
            // The first frame starts the focus loop 100 ms later. onPause resets the flag, so one
            // loop is started for each resume.
            if (!frameScheduled) {
                focusHandler.sendEmptyMessageDelayed(CameraPreview.focusMessageWhat, 100);
                frameScheduled = true;
            }
        }
    };

    public CameraPreview(@NonNull Context context) {
        this(context, null);

    }

    public CameraPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the SurfaceView child, registers for its surface callbacks and starts the camera
     * thread, which runs until onDestroy.
     */
    public CameraPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        cameraThread = new HandlerThread(String.format(Locale.CHINA, "Camera id: %d", cameraId), Process.THREAD_PRIORITY_FOREGROUND);
        cameraThread.start();
        cameraThreadHandler = new Handler(cameraThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact specs give the parent's size; wrap_content and unspecified specs fall back to the
        // suggested minimum, so the camera size plays no part in measuring.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || layoutPending) {
            layoutPending = false;
            int layoutWidth = r - l;
            int layoutHeight = b - t;
            int rotateWidth = previewWidth;
            int rotateHeight = previewHeight;
            if (displayOrientation == 90 || displayOrientation == 270) {
                rotateWidth = previewHeight;
                rotateHeight = previewWidth;
            }
            // scale the surface to fill the view, cropping the overflow around the center
            if (layoutWidth * rotateHeight < layoutHeight * rotateWidth) {
                // Example: a 1080 × 1920 view at 90 degrees compares against 960 × 1280; 1080 ×
                // 1280 < 1920 × 960, so width = 960 × 1920 / 1280 = 1440 and the surface spans
                // -180 to 1260, cropping 180 pixels on each side.
                int width = rotateWidth * layoutHeight / rotateHeight;
                surfaceView.layout((layoutWidth - width) / 2, 0, (layoutWidth + width) / 2, layoutHeight);
            } else {
                // Example: a 1920 × 1080 view at 0 degrees gives height = 960 × 1920 / 1280 =
                // 1440, so the surface spans -180 to 1260 vertically.
                int height = rotateHeight * layoutWidth / rotateWidth;
                surfaceView.layout(0, (layoutHeight - height) / 2, layoutWidth, (layoutHeight + height) / 2);
            }
        }
    }

    public void onDestroy() {
        // quitSafely lets already-posted tasks, such as a pending onPause release, run before the
        // looper stops; anything posted afterwards, including a later onResume, is dropped.
        cameraThread.quitSafely();
        focusHandler.removeMessages(focusMessageWhat);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches only when onResume has already opened the camera; otherwise onResume attaches
        // the holder itself after opening.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Fires each time the surface is created, whether or not the camera is open.
        if (frameCallback != null) {
            frameCallback.onPreviewStarted();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Re-applies the fixed preview size and restarts the preview on every surface change;
        // skipped until onResume has opened the camera.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
        camera.startPreview();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Stops the preview but keeps the camera open; release happens only in onPause.
            camera.stopPreview();
        }
    }

    final int getScreenRotation() {
        // Returns one of the Surface.ROTATION_* constants, 0 to 3, which onResume turns into
        // degrees.
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }


    public void setCameraPreviewCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void turnLight(boolean isOpen) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();

        // Torch keeps the flash lit continuously; the mode is applied only when the device lists
        // it, otherwise only a log call is made.
        String flashMode = isOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } else {
            DebugLog.logKeyCheck();
        }
    }

    public void onResume() {
        cameraThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                Camera.Parameters parameters = null;
                try {
                    // If opening, attaching or reading parameters throws, a log call is made and
                    // the rest of the setup is skipped.
                    camera = Camera.open(cameraId);
                    camera.setPreviewDisplay(surfaceHolder);
                    parameters = camera.getParameters();
                } catch (Exception e) {
                    try {
                        DebugLog.logKeyCheck();
                    } catch (Exception logError) {
                        logError.printStackTrace();
                    }
                    return;
                }

                try {
                    layoutPending = true;

                    camera.setPreviewCallbackWithBuffer(previewFrameListener);
                    // One callback buffer of 1280 × 960 × 12 / 8 = 1843200 bytes, since NV21 uses
                    // 12 bits per pixel; onPreviewFrame hands this same buffer back each time.
                    camera.addCallbackBuffer(new byte[(previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21)) / 8]);
                    parameters.setPreviewSize(previewWidth, previewHeight);

                    camera.setParameters(parameters);
                    int result = 0;
                    int rotation = getScreenRotation();
                    // rotation × 90 already equals each case's value; the switch restates it, and
                    // the default keeps the product for any other value.
                    int degrees = rotation * 90;
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_90:
                            degrees = 90;
                            break;
                        case Surface.ROTATION_180:
                            degrees = 180;
                            break;
                        case Surface.ROTATION_270:
                            degrees = 270;
                            break;
                        default:
                            break;
                    }

                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, cameraInfo);

                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // Example: a front camera mounted at 270 with the screen at ROTATION_0
                        // gives (270 + 0) % 360 = 270, then (360 − 270) % 360 = 90.
                        result = (cameraInfo.orientation + degrees) % 360;
                        result = (360 - result) % 360;  // compensate the mirror
                    } else {  // back-facing
                        // Example: a back camera mounted at 90 with the screen at ROTATION_90
                        // gives (90 − 90 + 360) % 360 = 0.
                        result = (cameraInfo.orientation - degrees + 360) % 360;
                    }
                    displayOrientation = result;
                    camera.setDisplayOrientation(result);
                    camera.startPreview();

                    // One initial focus whose result is only logged; the repeating loop starts
                    // from the first preview frame.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public final void onAutoFocus(boolean focusToObject, Camera camera) {
                            DebugLog.logKeyOnce();
                        }
                    });
                    // requestLayout must run on the UI thread; with layoutPending set, the next
                    // onLayout re-sizes the surface for the new orientation.
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            requestLayout();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void onPause() {
        // Posted to the camera thread so it runs in order after any onResume task posted earlier.
        cameraThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (camera != null) {
                    // Removes the frame listener before stopping and releasing the camera.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // Drops queued focus messages so the loop ends with the camera.
                focusHandler.removeMessages(focusMessageWhat);
                frameScheduled = false;
            }
        });
    }

    /**
     * Receives preview events: onPreviewStarted on each surface creation, and onFrame with each
     * frame after rotation plus its post-rotation width and height, called on the camera thread.
     */
    public interface FrameCallback {
        void onPreviewStarted();

        void onFrame(byte[] bytes, int imageWidth, int imageHeight);
	}
}
