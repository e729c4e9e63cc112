package com.dormenix.livebodylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.identity.LiveBodyServer;

/** Face liveness: camera frames go to the liveness service replacement, the screen returns its verdict. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DormeNixLivebodyActivityTest.Nv21Camera.class)
public class DormeNixLivebodyActivityTest {
    private static final int W = 640, H = 480;
    private LiveBodyServer server;

    @Before
    public void setUp() throws Exception {
        server = LiveBodyServer.start(); // as the program's start does: it sets LiveBodyClient.serviceUrl
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        LiveBodyServer.stop();
    }

    /** Starts the screen through DormenixInterface as the app's pages do, lets the surface come up and the countdown end. */
    private DormeNixLivebodyActivity start() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(com.ixlavik.intelligenceportal_extends.DormenixInterface.startFaceDetect(host, 2101));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<DormeNixLivebodyActivity> c =
                Robolectric.buildActivity(DormeNixLivebodyActivity.class, intent).setup();
        DormeNixLivebodyActivity activity = c.get();
        SurfaceView surface = activity.findViewById(R.id.dormenix_surface);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        activity.surfaceChanged(new WithSurface(holder, new Surface(new SurfaceTexture(0))), 0, W, H);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        return activity;
    }

    private static Camera activityCamera(DormeNixLivebodyActivity a) {
        try {
            java.lang.reflect.Field f = DormeNixLivebodyActivity.class.getDeclaredField("camera");
            f.setAccessible(true);
            return (Camera) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An NV21 frame: a flat grey one, or one with a bright oval on a dark ground. */
    public static byte[] frame(Camera.Size size, boolean withFace) {
        int W = size.width, H = size.height;
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double dx = (x - W / 2.0) / (W / 5.0), dy = (y - H / 2.0) / (H / 3.0);
                nv21[y * W + x] = (byte) (withFace && dx * dx + dy * dy < 1 ? 200 : 60);
            }
        }
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    /** Hands one frame to the screen and waits for its request to the service to end. */
    private void feed(DormeNixLivebodyActivity activity, boolean withFace) throws Exception {
        int before = server.frames;
        shadowOf(activityCamera(activity)).invokePreviewCallback(
                frame(activityCamera(activity).getParameters().getPreviewSize(), withFace));
        long end = System.currentTimeMillis() + 20000;
        while (server.frames == before && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's answer reaches the screen after the frame is counted: wait for the screen to end. */
    private void awaitFinishing(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFrameWithAFacePassesAndTheResultCarriesTheServiceGuid() throws Exception {
        DormeNixLivebodyActivity activity = start();
        feed(activity, true);
        awaitFinishing(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(1, data.getIntExtra("detectResultCode", -1));
        assertEquals(36, data.getStringExtra("guid").length());
        assertFalse(data.getStringExtra("imageBase64").isEmpty());
    }

    @Test
    public void threeFlatFramesFail() throws Exception {
        DormeNixLivebodyActivity activity = start();
        feed(activity, false);
        feed(activity, false);
        assertFalse(activity.isFinishing());
        feed(activity, false);
        awaitFinishing(activity);
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("detectResultCode", -1));
    }

    /** The device's surface holder, with a surface to show the preview on. */
    private static final class WithSurface implements SurfaceHolder {
        private final SurfaceHolder h;
        private final Surface s;
        WithSurface(SurfaceHolder h, Surface s) { this.h = h; this.s = s; }
        public void addCallback(Callback callback) { h.addCallback(callback); }
        public void removeCallback(Callback callback) { h.removeCallback(callback); }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public android.graphics.Canvas lockCanvas() { return null; }
        public android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) { return null; }
        public void unlockCanvasAndPost(android.graphics.Canvas canvas) { }
        public android.graphics.Rect getSurfaceFrame() { return new android.graphics.Rect(0, 0, W, H); }
        public Surface getSurface() { return s; }
    }

    /**
     * The camera's JPEG encoder for its NV21 preview frames (the framework's is native code that
     * does not run on the JVM).
     */
    @Implements(YuvImage.class)
    public static class Nv21Camera {
        @RealObject private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
            int w = real.getWidth(), h = real.getHeight();
            byte[] yuv = real.getYuvData();
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    int l = yuv[y * w + x] & 0xff;
                    int uv = w * h + (y / 2) * w + (x & ~1);
                    int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                    int r = clamp(l + 1.402 * v), g = clamp(l - 0.344 * u - 0.714 * v), b = clamp(l + 1.772 * u);
                    image.setRGB(x - rect.left, y - rect.top, (r << 16) | (g << 8) | b);
                }
            }
            return ImageIO.write(image, "jpg", stream);
        }

        private static int clamp(double c) {
            return (int) Math.max(0, Math.min(255, c));
        }
    }
}
