package cn.velnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_VideoLive_TaskWrapper;
import cn.velnonia.videolive.LiveCameraActivity;
import cn.velnonia.webrtc.EmptyActivityToCallVideo;
import cn.velnonia.webrtc.EmptyActivityToSWA;
import cn.velnonia.webrtc.SelectWebRtcToJoinActivity;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.workgroup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;


/**
 * Calls and live video of the chat module, signalled through the chat core's Mars tasks to the IM
 * server replacement (pending: needs GpApplication in the build; set up as ChatCoreTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private Application app;
    private GpApplication gp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gp = ChatRig.start(app, "com.ixlavik.intelligenceportal_demo.NewMainActivity");
        AtomicBoolean done = new AtomicBoolean();
        gp.LogOn("13800000003", "YOUR_PASSWORD", "device-3", "token-2", new BroadListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure() {
            }
        });
        await("log on", done::get);
    }

    /** The portal's log-out path (GzqInterface.gzqLogOut), so the next test logs on afresh. */
    @After
    public void tearDown() {
        GpApplication.getInstance().LogOut();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** A call started from a person card reaches the peer as a -95 CREATE and is recorded. */
    @Test
    public void startsACallThePeerGetsTheInvite() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000012");
        Intent call = new Intent(app, EmptyActivityToCallVideo.class)
                .putExtra("callTarget", peer.id).putExtra("targetName", "李四")
                .putExtra("targetHead", "").putExtra("isBJM", false);
        // on Wi-Fi the call goes out at once (on mobile data the screen asks first)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(EmptyActivityToCallVideo.class, call).setup();

        Packet.DataPacket invite = peer.next(0).list[0];
        assertEquals(-95, invite.cmdCode);
        assertEquals("CREATE", invite.subField.fields[0]);
        assertEquals(selfId, invite.subField.fields[2]);
        String roomId = invite.subField.fields[1];
        await("call recorded", () -> WebRtcDao.getDBProxy(app).findData(selfId, roomId) != null);
        assertEquals("李四", WebRtcDao.getDBProxy(app).findData(selfId, roomId).getTargetName());
    }

    /** A peer's call rings here: the invite screen opens with the room of the push. */
    @Test
    public void incomingCallOpensTheInviteScreen() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000013");
        Packet.DataPacketListResponse created = peer.request(-95, 2,
                ChatCoreTest.Peer.packet(-95, 0, peer.id, "00001", "CREATE", selfId));
        String roomId = created.list[0].subField.fields[2];

        AtomicReference<Intent> started = new AtomicReference<>();
        await("invite shown", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && EmptyActivityToSWA.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        assertTrue(started.get().getBooleanExtra("isVideoCall", false));
        assertTrue(started.get().getStringExtra("message").contains(roomId));

        Robolectric.buildActivity(EmptyActivityToSWA.class, started.get()).setup();
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectWebRtcToJoinActivity.class.getName(), join.getComponent().getClassName());
        assertNotNull(WebRtcDao.getDBProxy(app).findData(selfId, roomId));
    }

    /** Going live in a group: the "C" reply gives the push URL, the members get the live notice. */
    @Test
    public void opensALiveRoomTheMembersAreTold() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000014");
        Packet.DataPacketListResponse group = peer.request(30, 2,
                ChatCoreTest.Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "IN"));
        String groupId = group.list[0].subField.fields[1];

        AtomicReference<String> url = new AtomicReference<>();
        MarsServiceProxy.send(new CMD_VideoLive_TaskWrapper("C", groupId, null, null) {
            @Override
            public void onOK() {
                url.set(subFields.get(3));
            }

            @Override
            public void onError() {
            }
        });
        await("live url", () -> url.get() != null);
        assertTrue(url.get().startsWith("rtmp://127.0.0.1/"));

        Group target = new Group(groupId);
        Intent live = new Intent(app, LiveCameraActivity.class).putExtra("videoUrl", url.get())
                .putExtra("group", target).putExtra("selfInfo", gp.selfInfo).putExtra("discussionId", "G" + groupId);
        Robolectric.buildActivity(LiveCameraActivity.class, live).setup();

        Packet.DataPacket notice = peer.next(0).list[0];
        while (notice.cmdCode != -102) {
            notice = peer.next(0).list[0];
        }
        assertEquals("C", notice.subField.fields[0]);
        assertEquals(url.get(), notice.subField.fields[2]);
    }
}
