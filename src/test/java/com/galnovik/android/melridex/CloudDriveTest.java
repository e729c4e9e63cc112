package com.galnovik.android.melridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.galnovik.android.melridex.activity.CloudAccountDetailsActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.runnables.ConfigRunnable;
import com.galnovik.android.melridex.runnables.CreateDirRunnable;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.cloud.CloudServer;

/**
 * The cloud drive module against the cloud server replacement: the module starts the way its
 * screens start it, signs in with the portal's session, and runs its own requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {

    /** What an operation reported: the action, success, the message and the result. */
    static final class Reply implements OperationListener {
        final List<Object[]> got = new ArrayList<Object[]>();

        public void onResult(int id, Bundle oData, String path, Object result) {
            got.add(new Object[]{id, true, path, result});
        }

        public void onNotOkay(int id, Bundle oData, int errorCode, String path) {
            got.add(new Object[]{id, false, path, errorCode});
        }

        public void onError(int id, Bundle oData, String path, Exception e) {
            got.add(new Object[]{id, false, path, e});
        }

        public void onError(int id, Bundle oData, String path, IOException e) {
            got.add(new Object[]{id, false, path, e});
        }

        public void onError(int id, Bundle oData, String path, InterruptedException e) {
            got.add(new Object[]{id, false, path, e});
        }

        public void onError(int id, Bundle oData, String path, MelridexServerException e) {
            got.add(new Object[]{id, false, path, e});
        }

        public void onError(int id, Bundle oData, String path, MelridexIOException e) {
            got.add(new Object[]{id, false, path, e});
        }

        public void onResponse(int id, Bundle oData, boolean success, String path, Object result,
                MelridexServerException e) {
        }

        /** Runs the operation on the module's pool and waits for its answer on the main thread. */
        Object[] run(Runnable operation) throws InterruptedException {
            int before = got.size();
            MelridexContext.application.request(operation);
            long end = System.currentTimeMillis() + 15000;
            while (got.size() == before) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return got.get(before);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.stop(); // a store of its own: the signed-in user's drive holds no other class's devices
        CloudServer.start();
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
    }

    private String user;
    private String session;
    private Reply reply;

    @Before
    public void startModule() throws Exception {
        // The portal user signs in on the app's login: his user id and the session the portal issued him.
        stubserver.portal.PortalServer.start(com.ixlavik.intelligenceportal.common.AppConstants.storagePath);
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        user = com.ixlavik.intelligenceportal.IpApplication.getInstance().getUserId_2();
        session = com.ixlavik.intelligenceportal.IpApplication.getInstance().getSessionToken();
        // A screen of the module sets the module up the first time one opens.
        MelridexContext.SystemInitialized = false;
        MelridexContext.mApi = null;
        MelridexContext.mDevice = new DeviceInfo();
        ActivityController<CloudAccountDetailsActivity> c = Robolectric.buildActivity(CloudAccountDetailsActivity.class);
        c.create();
        reply = new Reply();
    }

    /** Signs in as the home screen does with a portal session (action 18). */
    private Object[] signIn(String device, String session) throws InterruptedException {
        MelridexContext.mApi = null;
        MelridexContext.mSystemInfo.setDeviceName(device);
        Identity.isLogin(user);
        Bundle extras = new Bundle();
        extras.putString("username", user);
        extras.putString("sessionToken", session);
        extras.putString("sessionRandom", "r1");
        return reply.run(new ConfigRunnable(extras, reply));
    }

    @Test
    public void theThirtyFirstDeviceOfAnAccountIsRefused() throws Exception {
        // Each device starts with the module's own store empty, as a fresh install does.
        for (int i = 1; i <= 30; i++) {
            ActionDB.clearAllTables(MelridexContext.cxt);
            assertEquals("device " + i, true, signIn("device-" + i, session)[1]);
        }
        ActionDB.clearAllTables(MelridexContext.cxt);
        Object[] refused = signIn("device-31", session);
        assertEquals(false, refused[1]);
        assertEquals(410, refused[3]);
        // The session the sign-in linked can neither list nor write the drive.
        Object[] list = reply.run(new ListFileRunnable(folder("/"), reply));
        assertEquals(410, ((MelridexServerException) list[3]).error);
        Object[] create = reply.run(new CreateDirRunnable(folder("/docs"), reply));
        assertEquals(410, ((MelridexServerException) create[3]).error);
        // A device within the licence's count still can.
        ActionDB.clearAllTables(MelridexContext.cxt);
        assertEquals(true, signIn("device-30", session)[1]);
        assertEquals(true, reply.run(new CreateDirRunnable(folder("/docs"), reply))[1]);
        assertEquals("/docs", ((com.melridex.client.MelridexAPI.Entry) reply.run(new ListFileRunnable(folder("/"), reply))[3]).contents.get(0).path);
    }

    @Test
    public void aSessionThePortalDidNotIssueIsRefused() throws Exception {
        // the server answers 401: the portal issued no such session
        assertEquals(false, signIn("device-1", "made-up-session")[1]);
        ActionDB.clearAllTables(MelridexContext.cxt);
        assertEquals(true, signIn("device-1", session)[1]);
    }

    /** What the drive's buttons hand their operation: the folder. */
    private static Bundle folder(String path) {
        Details d = new Details();
        d.setPath(path);
        Bundle b = new Bundle();
        b.putSerializable("detail", d);
        return b;
    }
}
