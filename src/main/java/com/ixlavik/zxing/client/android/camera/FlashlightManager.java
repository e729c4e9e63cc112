package com.ixlavik.zxing.client.android.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Turns the torch of the scan camera on (the "front light" setting).
 */
public final class FlashlightManager {
	private FlashlightManager() {
	}

	public static void enableFlashlight() {
		Camera camera = CameraManager2.get().camera;
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}
}
