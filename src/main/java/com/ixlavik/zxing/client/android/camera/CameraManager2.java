package com.ixlavik.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The camera of the scan screen. CaptureActivity opens it and fills the configuration; the decode
 * handler asks it for one preview frame at a time and for auto-focus. The preview is shown turned
 * to portrait (display orientation 90), so frames are decoded turned the same way.
 */
public final class CameraManager2 {
	private static CameraManager2 cameraManager;

	public final Context context;
	public final CameraConfigurationManager configManager;
	public Camera camera;
	public Rect framingRect;
	public Rect framingRectInPreview;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Point resolution = configManager.cameraResolution;
			Handler handler = previewHandler;
			if (handler != null && resolution != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				autoFocusHandler = null;
				// Focus again after a pause while no code is found.
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), 1500L);
			}
		}
	};

	private CameraManager2(Context context) {
		this.context = context;
		this.configManager = new CameraConfigurationManager(context);
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager2(context);
		}
	}

	public static CameraManager2 get() {
		return cameraManager;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	public void closeCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	/** The next preview frame goes to handler as message (arg1 width, arg2 height, obj data). */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				autoFocusHandler = null;
			}
		}
	}

	/** The square in the middle of the screen the user aims the code at (screen pixels). */
	public Rect getFramingRect() {
		Point screen = configManager.screenResolution;
		if (framingRect == null && camera != null && screen != null) {
			int side = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 3;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** The framing square in the coordinates of a preview frame turned to portrait. */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			Point camera = configManager.cameraResolution;
			Point screen = configManager.screenResolution;
			if (rect == null || camera == null || screen == null) {
				return null;
			}
			// The portrait frame is camera.y wide and camera.x high.
			framingRectInPreview = new Rect(rect.left * camera.y / screen.x,
					rect.top * camera.x / screen.y, rect.right * camera.y / screen.x,
					rect.bottom * camera.x / screen.y);
		}
		return framingRectInPreview;
	}

	/** The luminance of the framing square of a portrait frame (the whole frame without one). */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null || rect.right > width || rect.bottom > height || rect.isEmpty()) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
