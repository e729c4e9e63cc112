package com.ixlavik.intelligenceportal_extends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.LocusPassWordView;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.zxing.client.android.CaptureActivity;
import com.ixlavik.zxing.client.android.camera.CameraManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.portal.PortalServer;

/** The start jobs of issue 4: launcher, gesture lock, home tabs, module routing and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void startServer() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the looper (and waits for the server) until the activity starts another screen (the permission
     * library's own request screen aside).
     */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission")) {
                continue;
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void seenThisVersion() {
        context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                .putString("versionCode", IpApplication.versionCode + "").commit();
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putString("IS_UPDATE_FIRST", "IS_UPDATE_FIRST_1").commit();
    }

    @Test
    public void firstRunShowsTheGuide() throws Exception {
        Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
        assertEquals(LeaderGuideActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void returningUserIsLoggedInAgainAndAskedForALockType() throws Exception {
        seenThisVersion();
        context.getSharedPreferences("spName", Context.MODE_PRIVATE).edit()
                .putString("username", "13800000001")
                .putString(AppConstants.sessionLoginKey,
                        CipherUtil.encrypt(Md5Util.md5Salted("abc123"), AppConstants.defaultKey))
                .putInt("blnAutoLogin", 0).putInt("loginout", 0).commit();
        Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
        assertEquals(VerifyTypeActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        assertEquals("张明", IpApplication.getInstance().getUserName());
    }

    @Test
    public void guestReachesTheHomeWithTheServersModulesAndATapOpensOne() throws Exception {
        seenThisVersion();
        Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
        Intent home = nextStarted(launcher);
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        for (int i = 0; i < 500 && !IpApplication.moduleMap.containsKey("wosmrl"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("module list from 2623", IpApplication.moduleMap.containsKey("wosmrl"));

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, home).setup().get();
        main.findViewById(R.id.relateNewMy).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpagerMain)).getCurrentItem());

        ModuleNavigator.getInstance().openModule(main, "wosmrl", R.id.relateNewCity);
        assertEquals(CalendarActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Draws the pattern through the given points (0-8, row by row) on the lock view. */
    private static void draw(LocusPassWordView view, int... points) {
        long t = SystemClock.uptimeMillis();
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3 + 0.5f), y = top + cell * (points[i] / 3 + 0.5f);
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void gestureLockLetsOnlyTheSavedPatternIn() throws Exception {
        IpApplication.getInstance().setSessionLoginName("13800000001");
        context.getSharedPreferences("setting_date_13800000001", 0).edit().putString("gridpassword", "0,1,2,5").commit();
        GridInputActivity lock = Robolectric.buildActivity(GridInputActivity.class).setup().get();
        LocusPassWordView pattern = (LocusPassWordView) lock.findViewById(R.id.mLocusPassWordView);
        draw(pattern, 0, 3, 6);
        assertEquals("密码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(NewMainActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
    }

    @Test
    public void scanHandsTheDecodedTextBack() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        scan.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = CameraManager2.get().camera;
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a landscape frame (luminance plane) with the code in its middle
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("https://portal.example/scan?id=42", BarcodeFormat.QR_CODE,
                Math.min(size.width, size.height) / 2, Math.min(size.width, size.height) / 2);
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 500 && !scan.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("https://portal.example/scan?id=42", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
