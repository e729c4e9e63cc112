/*
 * Stand-in for the SenseTime silent-liveness SDK (not served by any registry): there is no liveness
 * engine here. The shot is one preview frame of the phone's front camera, taken as the identity
 * module's liveness screen takes its frames (NV21 preview callback); its luminance is handed back
 * as a grey PNG through getImagesLive(), and the caller's confirm() is called. The calling screen
 * stands for the SDK's liveness screen.
 */
package com.sensetime.liveness.silent.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class STLiveProxy {

    private static final STLiveProxy INSTANCE = new STLiveProxy();

    private Activity silentActivity;
    private Camera camera;
    private byte[] imagesLive;

    private STLiveProxy() {
    }

    public static STLiveProxy getInstance() {
        return INSTANCE;
    }

    public void toSTLive(Activity activity, final ISTLive callback) {
        close(activity);
        silentActivity = activity;
        try {
            camera = Camera.open(frontCamera());
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (RuntimeException | IOException e) {
            close(activity);
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera shot) {
                Camera.Size size = shot.getParameters().getPreviewSize();
                imagesLive = greyPng(data, size.width, size.height);
                camera.release();
                camera = null;
                callback.confirm();
            }
        });
        camera.startPreview();
    }

    public Activity getSTSilentActivity() {
        return silentActivity;
    }

    public byte[] getImagesLive() {
        return imagesLive;
    }

    public void close(Context context) {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        silentActivity = null;
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    /** The luminance plane of an NV21 frame as an 8-bit greyscale PNG. */
    private static byte[] greyPng(byte[] nv21, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0); // no filter
                    z.write(nv21, y * width, width);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 0, 0, 0, 0}); // 8 bits, greyscale, deflate, no filter, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
