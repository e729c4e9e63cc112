/*
 * Static camera helpers built on the older android.hardware.Camera API. One computes the display
 * rotation that makes the preview upright for a given camera and screen rotation. One picks a
 * preview size from a supported list, and one probes whether the back camera can be opened. The
 * one shared state is a stateless comparator that orders sizes by width.
 */
package com.garneren.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description：拍照相关辅助类
 */
public final class CameraUtils {

    /**
     * Compares by width only, so two sizes with the same width count as equal and keep their order
     * under the stable sort.
     */
    private static PreviewSizeComparator sizeComparator = new PreviewSizeComparator();

    /**
     * 获取相机方向
     *
     * @param context  环境
     * @param cameraId 当前id
     * @return 相机方向
     */
    public static int getCameraDisplayOrientation(Context context, int cameraId) {
        // A null context gives 0 degrees without querying the camera.
        if (context == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The context must be an Activity, because the window manager is read through the Activity
        // cast.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int degrees = 0;
        switch (display.getRotation()) {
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

        int result;
        // Front camera example: sensor 270 and screen 90 give (270+90)%360=0, then (360-0)%360=0;
        // with screen 0 the result is 270, then 90 after mirror compensation.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera example: sensor 90 and screen 90 give (90-90+360)%360=0; adding 360
            // keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 得到预览的相机尺寸：按宽度从小到大排序后，优先取 640x480，没有则取宽度最小的尺寸
     *
     * @param list 支持的预览尺寸
     * @return 选中的预览大小
     */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> list) {

        // Sorts the caller's list in place, so the caller sees it reordered after the call.
        Collections.sort(list, sizeComparator);

        int i = 0;

        for (Camera.Size s : list) {
            if ((s.width == 640) && (s.height == 480)) {
                break;
            }
            i++;
        }
        // If the loop ran to the end without finding 640x480, i equals the size, and the
        // smallest-width entry at index 0 is used.
        if (i == list.size()) {
            i = 0;
        }
        return list.get(i);
    }

    /**
     * 设备是否支持拍照
     *
     * @return true表示支持，否则不支持
     */
    public static boolean canOpenCamera() {
        boolean isSupport = false;
        Camera camera = null;
        try {
            // Opening the camera and setting an orientation must both succeed; any exception
            // leaves isSupport false.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setDisplayOrientation(90);
            isSupport = true;
        } catch (Exception e) {
        }

        // The camera is released whenever it opened, even if a later step threw, so the probe does
        // not keep the device busy.
        if (camera != null) {
            camera.release();
        }
        return isSupport;
    }

    /**
     * Camera Size比较器，按照宽度从小到大排列
     */
    static final class PreviewSizeComparator implements Comparator {

        @Override
        public final int compare(Object first, Object second) {
            Camera.Size firstSize = (Camera.Size) first;
            Camera.Size secondSize = (Camera.Size) second;
            // Returns -1, 0 or 1 and never subtracts widths.
            if (firstSize.width == secondSize.width) {
                return 0;
            } else {
                return firstSize.width > secondSize.width ? 1 : -1;
            }
        }
    }
}
