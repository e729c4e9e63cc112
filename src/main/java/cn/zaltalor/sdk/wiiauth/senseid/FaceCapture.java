package cn.zaltalor.sdk.wiiauth.senseid;


import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;

/**
 * The face of the last liveness check, for the screen that started it: the best face (JPEG) the
 * liveness SDK kept, also used as portrait and avatar.
 */
public final class FaceCapture {
    private FaceCapture() {
    }

    public static byte[] getBestFace() {
        return SilentLivenessApi.getResultImage();
    }

    public static byte[] getResultImage() {
        return getBestFace();
    }

    public static byte[] capturePortrait() {
        return getBestFace();
    }

    public static byte[] getAvatar() {
        return getBestFace();
    }
}
