package cn.zaltalor.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.page.InputRzmPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.ReadIdCardNfcPage;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.concurrent.TimeUnit;

/**
 * ID check over NFC (mode 79): the card on the phone is read, the authentication code taken, then
 * the liveness check runs; the liveness SDK's licence is refused, so the check stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class Auth79NfcActivityTest {
    private static final String APPL = "{\"authorizInfo\":{\"certToken\":\"T-1\",\"certTokenSignature\":\"S-1\"},"
            + "\"authData\":{\"mode\":79,\"cpdlNonce\":\"AQIDBAUGBwg=\"},"
            + "\"idInfo\":{\"fullName\":\"张三\",\"idNum\":\"11010519491231002X\"}}";

    private static RelativeLayout pages(Activity a) {
        return (RelativeLayout) a.findViewById(R.id.layout_page);
    }

    @Test
    public void cardAndCodeLeadToTheLivenessCheckWhichItsLicenceStops() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle extras = new Bundle();
        extras.putString(AuthUtil.KEY_AUTH_APPL_RESP, APPL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Auth79NfcActivity.class).putExtras(extras);
        org.robolectric.android.controller.ActivityController<Auth79NfcActivity> c =
                Robolectric.buildActivity(Auth79NfcActivity.class, intent).create();
        Auth79NfcActivity activity = c.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        c.start().resume().visible();
        assertTrue(pages(activity).getChildAt(0) instanceof ReadIdCardNfcPage);
        assertTrue(shadowOf(adapter).isInReaderMode());

        Tag card = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        assertTrue(java.util.Arrays.asList(card.getTechList()).contains(IsoDep.class.getName()));
        shadowOf(adapter).dispatchTagDiscovered(card);
        long end = System.currentTimeMillis() + 5000;
        while (!(pages(activity).getChildAt(0) instanceof InputRzmPage) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        InputRzmPage codePage = (InputRzmPage) pages(activity).getChildAt(0);

        ((EditText) codePage.findViewById(R.id.wa_page_input)).setText("123456");
        Intent liveness = shadowOf(activity).getNextStartedActivity();
        assertEquals(SilentLivenessActivity.class.getName(), liveness.getComponent().getClassName());

        Activity check = Robolectric.buildActivity(SilentLivenessActivity.class, liveness).create().get();
        shadowOf(activity).receiveResult(liveness, shadowOf(check).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages(activity).getChildAt(0) instanceof LvdtFailPage);
    }

    @Test
    public void readerInRangeIsFoundConnectedAndReadThenTheCodeLeadsToTheLivenessCheck() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.bluetooth.BluetoothDevice reader = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(reader).setName("UNISMES-01");
        cn.com.fri.BleDeviceService.BleDeviceService.clearRange();
        cn.com.fri.BleDeviceService.BleDeviceService.putInRange(
                new cn.com.fri.BleDeviceService.BleDeviceService.Reader(reader, -40, new byte[0]));
        // The screen binds the reader SDK's service; Robolectric hands out the service's binder.
        cn.com.fri.BleDeviceService.BleDeviceService service =
                Robolectric.setupService(cn.com.fri.BleDeviceService.BleDeviceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                cn.com.fri.BleDeviceService.BleDeviceService.class), service.onBind(new Intent()));
        Bundle extras = new Bundle();
        extras.putString(AuthUtil.KEY_AUTH_APPL_RESP, APPL);
        Auth79BleActivity activity = Robolectric.buildActivity(Auth79BleActivity.class,
                new Intent(app, Auth79BleActivity.class).putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pages(activity).getChildAt(0).findViewById(R.id.wa_page_button).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!(pages(activity).getChildAt(0) instanceof InputRzmPage) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        InputRzmPage codePage = (InputRzmPage) pages(activity).getChildAt(0);
        ((EditText) codePage.findViewById(R.id.wa_page_input)).setText("123456");
        Intent liveness = shadowOf(activity).getNextStartedActivity();
        assertEquals(SilentLivenessActivity.class.getName(), liveness.getComponent().getClassName());
    }

    @Test
    public void readerButtonTappedBeforeTheReaderServiceConnectsAsksToRetry() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the reader SDK's service has not connected yet
        shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app,
                cn.com.fri.BleDeviceService.BleDeviceService.class));
        Bundle extras = new Bundle();
        extras.putString(AuthUtil.KEY_AUTH_APPL_RESP, APPL);
        Auth79BleActivity activity = Robolectric.buildActivity(Auth79BleActivity.class,
                new Intent(app, Auth79BleActivity.class).putExtras(extras)).setup().get();
        pages(activity).getChildAt(0).findViewById(R.id.wa_page_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请稍候重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
