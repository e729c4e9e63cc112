package com.caltania.zbar.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 按屏幕选择最接近的预览尺寸（部分机型需要显式设置）
 */
public class CameraConfigurationManager {

    private final Context context;
    private Point previewSize;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long diff = Math.abs((long) s.width * s.height - (long) w * h);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        previewSize = new Point(best.width, best.height);
    }

    public void setDesiredCameraParameters(Camera camera) {
        if (previewSize == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(parameters);
    }
}
