package cn.zaltalor.sdk.wiiauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.zaltalor.ble.fastble.BleManager;
import cn.zaltalor.ble.fastble.data.ScanResult;
import cn.zaltalor.sdk.wiiauth.authterm.AuthTermActivity;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** ID check on the auth terminal: the screen finds the terminal of the scanned QR link over BLE. */
@RunWith(RobolectricTestRunner.class)
public class AuthTermActivityTest {
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        AuthUtil.resultListener = (code, token, portrait) -> results.add(code);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        BleManager.clear();
        AuthUtil.resultListener = null;
    }

    private static AuthTermActivity start(String qr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthTermActivity.class)
                .putExtra(WaUtils.getKeyAuthtermDevice(), qr);
        return Robolectric.buildActivity(AuthTermActivity.class, intent).setup().get();
    }

    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.wa_tip_message)).getText().toString();
    }

    private static ScanResult terminal(String name, String advertised) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        return new ScanResult(device, -50, advertised.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void aLinkThatIsNoTerminalsIsReportedAndClosed() {
        AuthTermActivity activity = start("https://example.org/not-a-terminal");
        assertTrue(activity.isFinishing());
        assertEquals(List.of(10006), results);
    }

    @Test
    public void withNoTerminalInRangeTheScanEndsInARetryTip() {
        AuthTermActivity activity = start("https://rz.weijing.gov.cn/t/AT0001");
        BleManager.advertise(terminal("other", "\u0002\u0001OTHER9"));
        shadowOf(Looper.getMainLooper()).idleFor(13, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.authterm_no_search), tip());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedLocationPermissionsAreExplainedInATip() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AuthTermActivity activity = start("https://rz.weijing.gov.cn/t/AT0001");
        assertEquals(51, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(51, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(tip().contains("获取位置"));
        assertFalse(activity.isFinishing());
    }

    /**
     * The screen's portrait upload (AuthApi.putLdImg, once the terminal gave its key) goes to the
     * server the program's start sets AuthApi.baseUrl to, which answers the image's id; the screens
     * cannot reach it here, as the liveness licence and the terminal's blank channels stop them first.
     */
    @Test
    public void portraitUploadReachesTheIdCheckServerTheStartPointsAt() throws Exception {
        stubserver.identity.AuthServer.start();
        try {
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgBean bean = new cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgBean();
            bean.setImage(android.util.Base64.encodeToString(jpeg.toByteArray(), android.util.Base64.DEFAULT));
            bean.setEncpk(new byte[] {4, 1, 2, 3});
            List<cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgResp> answers = new ArrayList<>();
            cn.zaltalor.sdk.wiiauth.net.AuthApi.putLdImg(this, bean,
                    new cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback<cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgResp>() {
                        public void onSuccess(cn.zaltalor.sdk.wiiauth.authterm.entity.PutLdImgResp response, String json, int code) {
                            answers.add(response);
                        }

                        public void onError(okhttp3.Call call, Exception e) {
                            throw new AssertionError(e);
                        }
                    });
            for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(0, answers.get(0).getRetcode());
            assertFalse(answers.get(0).getEncid().isEmpty());
        } finally {
            stubserver.identity.AuthServer.stop();
        }
    }

    @Test
    public void theTerminalOfTheLinkIsFoundAndConnectedButItsBlankChannelsDoNotOpen() {
        BleManager.advertise(terminal("authterm", "\u0002\u0001AT0001"));
        AuthTermActivity activity = start("https://rz.weijing.gov.cn/t/AT0001");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The terminal was found at once (no 12 s scan); the indications of the terminal's channels
        // cannot be opened, because the first commit leaves their UUIDs blank.
        assertEquals(activity.getString(R.string.authterm_indicate_fail_retry_or_exit), tip());
    }
}
