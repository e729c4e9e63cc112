package cn.velnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.mars.CoreService;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.NotifyReceiver;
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

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.chat.ImServer;

/**
 * Calls and live video of the chat module, signalled through the chat core's Mars tasks to the IM
 * server replacement (pending: needs GpApplication in the build; set up as ChatCoreTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private ImServer server;
    private Application app;
    private GpApplication gp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ImServer.start(Integer.parseInt(app.getString(R.string.gp_im_long_port)),
                Integer.parseInt(app.getString(R.string.gp_im_short_port)));
        Intent coreIntent = new Intent().setClassName(app.getPackageName(), CoreService.class.getName());
        CoreService core = Robolectric.buildService(CoreService.class, coreIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(coreIntent,
                new ComponentName(app, CoreService.class), core.onBind(coreIntent));
        Intent notifyIntent = new Intent().setClassName(app.getPackageName(), NotifyReceiver.NotifyService.class.getName());
        NotifyReceiver.NotifyService notify = Robolectric.buildService(NotifyReceiver.NotifyService.class, notifyIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(notifyIntent,
                new ComponentName(app, NotifyReceiver.NotifyService.class), notify.onBind(notifyIntent));
        gp = GpApplication.getInstance();
        gp.onCreate(app, "com.ixlavik.intelligenceportal_demo.NewMainActivity", "0");
        AtomicBoolean done = new AtomicBoolean();
        gp.LogOn("13800000002", "YOUR_PASSWORD", "device-2", "token-2", new BroadListener() {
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

    @After
    public void tearDown() {
        server.stop();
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
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000002");
        Intent call = new Intent(app, EmptyActivityToCallVideo.class)
                .putExtra("callTarget", peer.id).putExtra("targetName", "李四")
                .putExtra("targetHead", "").putExtra("isBJM", false);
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
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000003");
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
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000004");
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
