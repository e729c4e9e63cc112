package cn.zaltalor.sdk.wiiauth.senseid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SenseID liveness: the SDK's licence check stays in force, so the screen ends before the camera. */
@RunWith(RobolectricTestRunner.class)
public class SilentLivenessActivityTest {
    @Test
    public void withoutTheVendorLicenceTheCheckEndsAtInit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(SilentLivenessActivity.class).create().get();
        assertTrue(activity.isFinishing());
        int code = shadowOf(activity).getResultCode();
        assertTrue(code != Activity.RESULT_OK && code != Activity.RESULT_CANCELED && code != 2);
    }

    @Test
    public void withoutCameraPermissionItEndsWithCode2() {
        Activity activity = Robolectric.buildActivity(SilentLivenessActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
    }
}
