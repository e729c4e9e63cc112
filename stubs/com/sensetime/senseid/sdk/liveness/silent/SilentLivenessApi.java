// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
// The SDK runs only with the vendor's licence file, which this project does not have: init
// reports the licence file missing, or (when a file is there) not valid, and no detection starts.
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;

import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.File;

public final class SilentLivenessApi {
    private static boolean initialised;
    private static long detectTimeout;

    private SilentLivenessApi() {
    }

    public static ResultCode init(Context context, String licensePath, String modelPath, OnLivenessListener listener) {
        initialised = false;
        if (!new File(licensePath).isFile()) {
            return ResultCode.ERROR_LICENSE_FILE_NOT_FOUND;
        }
        return ResultCode.ERROR_LICENSE_INVALID;
    }

    public static void setDetectTimeout(long millis) {
        detectTimeout = millis;
    }

    public static void startCamera(Context context, CameraPreviewView preview) {
        if (!initialised) {
            throw new IllegalStateException("SilentLivenessApi is not initialised");
        }
    }

    public static void cancel() {
    }

    /** The JPEG of the last passed detection; none without a licensed SDK. */
    public static byte[] getResultImage() {
        return null;
    }
}
