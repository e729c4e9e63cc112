package com.pingan.nanjingcert.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.garneren.lib.userbase.UserBaseConfig;
import com.google.gson.JsonObject;
import com.pingan.nanjingcert.listener.IPaCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.identity.CertServer;

/**
 * Face certification: the SDK licence check (sdk/getSalt + sdk/sdkAuth) is refused by its server,
 * so phoneAuth and padAuth answer FAIL and never open the face-compare screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PAAuthLicenceTest {
    private CertServer server;

    @After
    public void tearDown() {
        PAAuth.getInstance().onDestroy();
        CertServer.stop();
    }

    private void awaitCalls(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.calls.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedLicenceKeepsBothFaceScreensClosed() throws Exception {
        server = CertServer.start(); // on the port of the manifest's PA_AUTH_API, which the SDK reads
        Thread.sleep(300); // the app start's own licence request (PaAuthInterface.init) may be under way: let it land first
        server.calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities(); // the app asks for its permissions on start
        BluetoothAdapter.getDefaultAdapter().setName("test-phone");

        UrlConstants.HOST = ""; // the app's start (PaAuthInterface.init) set the manifest's host, which init keeps
        PAAuth.getInstance().init(app, "APP0001");
        awaitCalls(1);
        assertEquals("sdk/getSalt:应用未授权", server.calls.get(0));
        assertFalse(UserBaseConfig.authorized);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<JsonObject> results = new ArrayList<>();
        IPaCallback callback = new IPaCallback() {
            @Override
            public void onComplete(JsonObject result) {
                results.add(result);
            }
        };
        PAAuth.getInstance().phoneAuth(host, "张三", "11010519491231002X", callback);
        PAAuth.getInstance().padAuth(host, "张三", "11010519491231002X", callback);
        awaitCalls(3);

        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(2, results.size());
        for (JsonObject r : results) {
            assertEquals(RespCode.FAIL.getCode(), r.get("code").getAsInt());
        }
        // each refused attempt asks the licence server again, and it refuses again
        assertEquals(3, server.calls.size());
        assertTrue(server.calls.stream().allMatch("sdk/getSalt:应用未授权"::equals));
        assertFalse(UserBaseConfig.authorized);
    }

    @Test
    public void licenceRequestIsSentFromADeviceWithoutBluetooth() throws Exception {
        server = CertServer.start();
        Thread.sleep(300); // as above: let the app start's own licence request land first
        server.calls.clear();
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);

        UrlConstants.HOST = "";
        PAAuth.getInstance().init(RuntimeEnvironment.getApplication(), "APP0001");
        awaitCalls(1);
        assertEquals("sdk/getSalt:应用未授权", server.calls.get(0)); // signed and sent without a device name
    }
}
