package com.ixlavik.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * The preview configuration CaptureActivity reads and sets when it opens the camera: the screen and
 * preview sizes, the preview format, flash off and no zoom to start from.
 */
public final class CameraConfigurationManager {
	public final Context context;
	public int previewFormat;
	public String previewFormatString;
	public Point screenResolution;
	public Point cameraResolution;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * The supported preview size nearest the given (landscape) screen size; the screen size, in
	 * multiples of 8, when the camera lists none.
	 */
	public static Point getCameraResolution(Camera.Parameters parameters, Point screenResolution) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
		}
		Camera.Size best = sizes.get(0);
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int diff = Math.abs(size.width - screenResolution.x) + Math.abs(size.height - screenResolution.y);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return new Point(best.width, best.height);
	}

	public static void setFlash(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}

	public static void setZoom(Camera.Parameters parameters) {
		if (parameters.isZoomSupported()) {
			parameters.setZoom(0);
		}
	}
}
