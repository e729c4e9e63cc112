package com.caltania.zbar.camera;

import android.hardware.Camera;

/**
 * 闪光灯：记住打开了闪光灯的相机，退出扫描时关闭
 */
public final class FlashlightManager {

    private static Camera torchCamera;

    private FlashlightManager() {
    }

    public static void enableFlashlight(Camera camera) {
        setMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
        torchCamera = camera;
    }

    public static void disableFlashlight() {
        if (torchCamera != null) {
            try {
                setMode(torchCamera, Camera.Parameters.FLASH_MODE_OFF);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            torchCamera = null;
        }
    }

    private static void setMode(Camera camera, String mode) {
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(mode);
        camera.setParameters(p);
    }
}
