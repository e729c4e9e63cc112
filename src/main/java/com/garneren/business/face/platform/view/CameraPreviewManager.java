/*
 * Opens a device camera, shows its preview in a SurfaceView placed inside a given FrameLayout, and
 * hands each preview frame's NV21 bytes to a listener. bindPreview must run first, because it
 * stores the context and creates the surface holder that openCamera registers on and startPreview
 * draws into. The holder's callbacks then drive the lifecycle. surfaceChanged restarts the preview
 * whenever a camera is open, and surfaceDestroyed stops and releases it. The camera, the preview
 * size, the facing and the display orientation are public fields.
 */
package com.garneren.business.face.platform.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garneren.business.face.platform.activity.FaceComparePadActivity;
import com.garneren.lib.base.util.CameraUtils;
import com.garneren.lib.base.util.ScreenUtils;

import java.io.IOException;
import java.util.List;

public final class CameraPreviewManager implements Camera.PreviewCallback, SurfaceHolder.Callback {

  private SurfaceView surfaceView;
  private SurfaceHolder surfaceHolder;
    public Camera camera;
    /**
     * Holds a CameraInfo facing constant that openCamera matches against. On a one-camera device
     * openCamera overwrites it with that camera's index.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
  /**
   * Index passed to Camera.open. It is kept apart from cameraId because startPreview computes the
   * display orientation from the index, not the facing.
   */
  private int openedCameraIndex;
  private Camera.Parameters parameters;
    public int previewWidth;
    public int previewHeight;

    public PreviewFrameListener frameListener;

  /**
   * Requires bindPreview first, since surfaceHolder is only assigned there. Any camera already
   * open is released so a second call does not hold two cameras.
   */
  public final void openCamera() {
    surfaceHolder.addCallback(CameraPreviewManager.this);
    if (camera != null) {
      releaseCamera();
    }
    // 优先打开指定朝向的相机，只有一个相机时直接使用它
    final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    final int cameraCount = Camera.getNumberOfCameras();
    // Stops at the first camera whose facing matches cameraId. With exactly one camera and no
    // match, that camera is opened instead. With several cameras and no match, camera stays null
    // and the exception below is thrown.
    for (int idx = 0; idx < cameraCount; ++idx) {
      Camera.getCameraInfo(idx, cameraInfo);
      if (cameraInfo.facing == cameraId) {
        camera = Camera.open(idx);
        openedCameraIndex = idx;
        break;
      } else {
        if (cameraCount == 1) {
          camera = Camera.open(idx);
          cameraId = idx;
          openedCameraIndex = idx;
        }
      }
    }
    if (camera == null) {
      throw new RuntimeException("No camera to open");
    }
    // Sets NV21 at the size CameraUtils picks from the supported list. previewWidth and
    // previewHeight keep that size so the frame bytes can be read with the right dimensions.
    parameters = camera.getParameters();
    final Camera.Size previewSize = CameraUtils
        .getBestPreviewSize(parameters.getSupportedPreviewSizes());
    previewWidth = previewSize.width;
    previewHeight = previewSize.height;
    parameters.setPreviewFormat(ImageFormat.NV21);
    parameters.setPreviewSize(previewWidth, previewHeight);
    final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
    // Focus modes are tried in this order. When none of the four is supported, the first mode the
    // camera lists is used.
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    } else {
      parameters.setFocusMode(supportedFocusModes.get(0));
    }
    parameters.setPreviewFrameRate(30);
    // None of the settings above take effect until the parameters are written back here.
    camera.setParameters(parameters);
  }

  public Context context;

  /**
   * The context and cameraId are replaced on every call, but the SurfaceView is built and sized
   * only once. Later calls leave the existing view and layout untouched, even for a different
   * FrameLayout.
   */
  public final void bindPreview(Context context, FrameLayout flPreview, int cameraId) {
      this.context = context;
      this.cameraId = cameraId;
    if (surfaceView == null) {
        final WindowManager windowManager = (WindowManager) this.context.getSystemService(
        Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        surfaceView = new SurfaceView(this.context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //设置宽高
        ViewGroup.LayoutParams para;
        para = flPreview.getLayoutParams();
        // On the pad compare screen the box is 45% of screen width with height at 2.2/3 of that,
        // so 1920 px gives 864 by 633. Elsewhere it is screen width minus 108 px with height at
        // 4.2/3, so 1080 px gives 972 by 1360.
        if (context instanceof FaceComparePadActivity) {
            para.width = (int) (ScreenUtils.getScreenWidth() * 0.45f);
            para.height = (int) (para.width * 2.2f/3);
        } else {
            para.width = (ScreenUtils.getScreenWidth()-108);
            para.height = (int) (para.width * 4.2f/3);
        }
        flPreview.setLayoutParams(para);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        surfaceView.setLayoutParams(params);
        // Empties the container first so only this surface is shown in it.
        flPreview.removeAllViews();
        //放入预览控件
        flPreview.addView(surfaceView);

    }
  }

    public int displayOrientation;
    /**
     * Does nothing when no camera is open. The orientation is recomputed on each call from the
     * opened camera's index and the current display.
     */
    public final void startPreview() {
    if (camera != null) {
      try {
          displayOrientation = CameraUtils.getCameraDisplayOrientation(context, openedCameraIndex);
          camera.setPreviewDisplay(surfaceHolder);
          camera.setDisplayOrientation(displayOrientation);
        camera.setPreviewCallback(this);
        camera.startPreview();
      } catch (final IOException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Clearing the callback keeps frames from reaching the listener until startPreview sets it
   * again.
   */
  public final void stopPreview() {
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
    }
  }

  /**
   * Nulling the field makes the null checks elsewhere treat the camera as closed. If release
   * throws, the error is printed and the field keeps its old value.
   */
  public final void releaseCamera() {
    try {
      if (camera != null) {
        camera.release();
        camera = null;
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Passes the raw frame bytes straight through. When no listener is set, the frames are dropped.
   */
  @Override
  public final void onPreviewFrame(byte[] data, Camera camera) {
    if (frameListener != null) {
      frameListener.onPreviewFrame(data);
    }
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {

  }

  /**
   * Restarts the preview so the new surface size and orientation apply. This also starts the first
   * preview when the camera was opened before the surface was ready.
   */
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      if (camera != null) {
        stopPreview();
        startPreview();
      }
  }

  /**
   * After this a new openCamera call is needed, and that call registers the callback again.
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
      stopPreview();
      releaseCamera();
    surfaceHolder.removeCallback(this);
  }

  public interface PreviewFrameListener {

    void onPreviewFrame(byte[] image);
  }
}
