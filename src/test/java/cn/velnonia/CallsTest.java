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
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_VideoLive_TaskWrapper;
import cn.velnonia.videolive.LiveCameraActivity;
import cn.velnonia.webrtc.EmptyActivityToCallVideo;
import cn.velnonia.webrtc.EmptyActivityToSWA;
import cn.velnonia.webrtc.SelectWebRtcMemberActivity;
import cn.velnonia.webrtc.SelectWebRtcToJoinActivity;
import cn.velnonia.webrtc.VideoCallActivity;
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

import java.util.concurrent.atomic.AtomicReference;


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
        ChatRig.home("13800000003", "wf2024");
    }

    /** The portal's log-out path (GzqInterface.gzqLogOut), so the next test logs on afresh. */
    @After
    public void tearDown() throws InterruptedException {
        ChatRig.logOut();
    }

    private Intent started(Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        ChatRig.await(screen.getSimpleName() + " started", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** Hangs up on the call screen as a user does: a tap on the video shows the bar, then "leave". */
    private static void hangUp(VideoCallActivity call) {
        call.findViewById(R.id.glSurface_other).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_leave).performClick();
    }

    /**
     * A call started from a person card reaches the peer as a -95 CREATE with the caller's name, is
     * recorded, and opens the call screen; hanging up there ends the call for the peer; the call
     * records list it and call the peer again. A call the server refuses closes with a message.
     */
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
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(EmptyActivityToCallVideo.class, call).setup();

        Packet.DataPacket invite = peer.push(-95);
        assertEquals("CREATE", invite.subField.fields[0]);
        assertEquals(gp.selfInfo.getName(), invite.subField.fields[3]);
        String roomId = invite.subField.fields[1];
        ChatRig.await("call recorded", () -> WebRtcDao.getDBProxy(app).findData(selfId, roomId) != null);
        assertEquals("李四", WebRtcDao.getDBProxy(app).findData(selfId, roomId).getTargetName());

        Intent screen = started(VideoCallActivity.class);
        assertEquals(roomId, screen.getStringExtra("roomId"));
        VideoCallActivity callScreen = Robolectric.buildActivity(VideoCallActivity.class, screen).setup().get();
        // the peer turns its camera on: our preview shrinks to a corner over its video, and the
        // next layout pass keeps the screen up
        android.view.View self = callScreen.findViewById(R.id.glSurface_self);
        android.view.View root = callScreen.getWindow().getDecorView();
        peer.request(-95, 3, ChatCoreTest.Peer.packet(-95, 0, peer.id, "00001", "PUBVIDEO", roomId));
        ChatRig.await("preview in its corner", () -> self.getLayoutParams().width != android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.view.View other = callScreen.findViewById(R.id.glSurface_other);
        assertEquals(android.view.View.VISIBLE, other.getVisibility());
        assertTrue(self.getWidth() > 0 && self.getWidth() < other.getWidth() && self.getHeight() < other.getHeight());
        assertTrue(!callScreen.isFinishing());
        hangUp(callScreen);
        Packet.DataPacket end = peer.push(-95);
        assertEquals("END", end.subField.fields[0]);
        assertEquals(roomId, end.subField.fields[1]);

        // the call records list it; a tap offers to call again
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        cn.velnonia.workgroup.VideoMeettingRecordActivity records = Robolectric.buildActivity(
                cn.velnonia.workgroup.VideoMeettingRecordActivity.class).setup().get();
        android.widget.ListView list = records.findViewById(R.id.systemList);
        shadowOf(list).populateItems();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("李四".equals(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        shadowOf(list).performItemClick(row);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        withText(ask.getWindow().getDecorView(), "确定").performClick();
        Intent again = started(EmptyActivityToCallVideo.class);
        assertEquals(peer.id, again.getStringExtra("callTarget"));

        // a call the server refuses (no such user) is told, and its empty screen closes
        EmptyActivityToCallVideo refused = Robolectric.buildActivity(EmptyActivityToCallVideo.class,
                new Intent(call).putExtra("callTarget", "99999")).setup().get();
        ChatRig.await("refused call closed", refused::isFinishing);
        assertEquals("创建失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The invitation rings (its screen opens), and the user refuses it. */
    private void refuseTheInvitation() throws InterruptedException {
        Robolectric.buildActivity(EmptyActivityToSWA.class, started(EmptyActivityToSWA.class)).setup();
        Robolectric.buildActivity(SelectWebRtcToJoinActivity.class, started(SelectWebRtcToJoinActivity.class)).setup().get()
                .findViewById(R.id.bt_stop_webrtc_to_join).performClick();
    }

    /** The chat list's row of the call records, -1 when it has none. */
    private static int recordsRow(android.widget.ListView sessions) {
        shadowOf(sessions).populateItems();
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            android.view.View row = sessions.getAdapter().getView(i, null, sessions);
            if ("通话记录".contentEquals(((android.widget.TextView) row.findViewById(R.id.gp_conversation_name)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The unread count that the call records row shows ("" none, null without the row). */
    private static String recordsUnread(android.widget.ListView sessions) {
        int i = recordsRow(sessions);
        if (i < 0) {
            return null;
        }
        android.widget.TextView unread = sessions.getAdapter().getView(i, null, sessions).findViewById(R.id.gp_conversation_unread);
        return unread.getVisibility() == android.view.View.VISIBLE ? unread.getText().toString() : "";
    }

    /**
     * Invited to a group's conference and refused it, a developer's work tab lists the call records
     * row with one unread; its tap lists the record, and the record joins the running conference (the
     * invitation's room, role 2); left, the records are read, so a second invitation counts one;
     * 清空 empties the records and removes the row.
     */
    @Test
    public void chatListsTheCallRecordsWhereAConferenceIsJoinedAndCleared() throws Exception {
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal_demo.NewMainActivity> home = workTab();
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000021");
        String groupId = peer.request(30, 2, ChatCoreTest.Peer.packet(30, 0, peer.id, "00001", "NEW", "", "N", "-1")).list[0].subField.fields[1];
        String roomId = peer.request(-101, 3, ChatCoreTest.Peer.packet(-101, 0, peer.id, "00001", groupId, selfId + "|")).list[0].subField.fields[2];
        refuseTheInvitation();
        android.widget.ListView sessions = home.get().findViewById(R.id.gp_conversation_list);
        ChatRig.await("records row", () -> "1".equals(recordsUnread(sessions)));

        shadowOf(sessions).performItemClick(recordsRow(sessions));
        cn.velnonia.workgroup.VideoMeettingRecordActivity records = Robolectric.buildActivity(cn.velnonia.workgroup.VideoMeettingRecordActivity.class,
                started(cn.velnonia.workgroup.VideoMeettingRecordActivity.class)).setup().get();
        android.widget.ListView list = records.findViewById(R.id.systemList);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent room = started(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class);
        assertEquals(roomId, room.getStringExtra("roomId"));
        assertEquals("2", room.getStringExtra("role"));

        records.findViewById(R.id.backIcon).performClick();
        peer.request(-101, 4, ChatCoreTest.Peer.packet(-101, 0, peer.id, "00001", groupId, selfId + "|"));
        refuseTheInvitation();
        ChatRig.await("a second invitation", () -> WebRtcDao.getDBProxy(app).findDatas(selfId).size() == 2 && "1".equals(recordsUnread(sessions)));

        shadowOf(sessions).performItemClick(recordsRow(sessions));
        records = Robolectric.buildActivity(cn.velnonia.workgroup.VideoMeettingRecordActivity.class,
                started(cn.velnonia.workgroup.VideoMeettingRecordActivity.class)).setup().get();
        list = records.findViewById(R.id.systemList);
        assertEquals(2, list.getAdapter().getCount());
        records.findViewById(R.id.rightTv).performClick();
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals(0, list.getAdapter().getCount());
        ChatRig.await("row removed", () -> recordsRow(sessions) < 0);
    }

    /** 孙工, a developer, signed in afresh on the portal's login, on his home's work tab. */
    private org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal_demo.NewMainActivity> workTab() throws Exception {
        ChatRig.logOut();
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal_demo.NewMainActivity> home =
                ChatRig.home("13800000009", "dev2026");
        // this sign-in's module list, which the dispatch reads (IpApplication.moduleMap keeps an earlier one's)
        ChatRig.await("modules", () -> com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.map.containsKey("cs_gzq"));
        shadowOf(app).clearNextStartedActivities();
        home.get().findViewById(R.id.relateNewWork).performClick();
        home.pause().newIntent(started(com.ixlavik.intelligenceportal_demo.NewMainActivity.class)).resume();
        assertEquals(android.view.View.VISIBLE, home.get().findViewById(R.id.frameWork).getVisibility());
        return home;
    }

    /** The call records' row whose state reads so. */
    private static int recordRow(android.widget.ListView list, String state) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (state.contentEquals(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lastMsgTime)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Invited to a group's conference, which its host ends while it rings: the ringing screen says
     * it is dissolved and closes, and its record reads 已结束 and offers no join; a second one, still
     * running, is joined from the records (role 2) and left, and a later invitation rings again.
     */
    @Test
    public void aConferenceItsHostEndsStopsRingingAndIsRecordedEnded() throws Exception {
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal_demo.NewMainActivity> home = workTab();
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000022");
        String groupId = peer.request(30, 2, ChatCoreTest.Peer.packet(30, 0, peer.id, "00001", "NEW", "", "N", "-1")).list[0].subField.fields[1];
        String ended = peer.request(-101, 3, ChatCoreTest.Peer.packet(-101, 0, peer.id, "00001", groupId, selfId + "|")).list[0].subField.fields[2];
        Robolectric.buildActivity(EmptyActivityToSWA.class, started(EmptyActivityToSWA.class)).setup();
        SelectWebRtcToJoinActivity ring = Robolectric.buildActivity(SelectWebRtcToJoinActivity.class,
                started(SelectWebRtcToJoinActivity.class)).setup().get();
        peer.request(-98, 4, ChatCoreTest.Peer.packet(-98, 0, peer.id, "00001", ended, "END"));
        ChatRig.await("ringing closed", ring::isFinishing);
        assertEquals("会议已解散", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        String running = peer.request(-101, 5, ChatCoreTest.Peer.packet(-101, 0, peer.id, "00001", groupId, selfId + "|")).list[0].subField.fields[2];
        refuseTheInvitation();
        android.widget.ListView sessions = home.get().findViewById(R.id.gp_conversation_list);
        ChatRig.await("records row", () -> recordsRow(sessions) >= 0);
        shadowOf(sessions).performItemClick(recordsRow(sessions));
        android.widget.ListView list = Robolectric.buildActivity(cn.velnonia.workgroup.VideoMeettingRecordActivity.class,
                started(cn.velnonia.workgroup.VideoMeettingRecordActivity.class)).setup().get().findViewById(R.id.systemList);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int endedRow = recordRow(list, "已结束");
        assertTrue(endedRow >= 0);
        shadowOf(list).performItemClick(endedRow); // no join offered
        assertEquals(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        shadowOf(list).performItemClick(recordRow(list, "进行中"));
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent room = started(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class);
        assertEquals(running, room.getStringExtra("roomId"));
        assertEquals("2", room.getStringExtra("role"));
        cn.velnonia.workgroup.Gp_ZegoPhoneActivity conf = Robolectric.buildActivity(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class, room).setup().get();
        conf.audioH5("exitRoom");
        ChatRig.await("left", conf::isFinishing);

        peer.request(-101, 6, ChatCoreTest.Peer.packet(-101, 0, peer.id, "00001", groupId, selfId + "|"));
        refuseTheInvitation(); // it rings again
    }

    private static android.view.View withText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A peer's call rings here (the invite screen opens with the room of the push): refused, the
     * caller is told and the record closed; a second call answered opens the call screen, and its
     * hang-up reaches the caller.
     */
    @Test
    public void incomingCallsAreRefusedOrAnswered() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000013");
        String roomId = peer.request(-95, 2, ChatCoreTest.Peer.packet(-95, 0, peer.id, "00001", "CREATE", selfId)).list[0].subField.fields[2];
        Intent invite = started(EmptyActivityToSWA.class);
        assertTrue(invite.getBooleanExtra("isVideoCall", false));
        assertTrue(invite.getStringExtra("message").contains(roomId));
        Robolectric.buildActivity(EmptyActivityToSWA.class, invite).setup();
        SelectWebRtcToJoinActivity ring = Robolectric.buildActivity(SelectWebRtcToJoinActivity.class,
                started(SelectWebRtcToJoinActivity.class)).setup().get();
        assertEquals("13900000013", ((android.widget.TextView) ring.findViewById(R.id.tv_name_publisher_webrtc_to_join)).getText().toString());
        // it rings (the app's own services may start and stop beside it)
        android.content.ComponentName ringing = new android.content.ComponentName(app, cn.velnonia.service.VideoMeetingMusicService.class);
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(s -> ringing.equals(s.getComponent())));
        ring.findViewById(R.id.bt_stop_webrtc_to_join).performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && !ringing.equals(stopped.getComponent())) {
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);
        Packet.DataPacket refused = peer.push(-95);
        assertEquals("END", refused.subField.fields[0]);
        assertEquals(roomId, refused.subField.fields[1]);
        assertEquals("1", WebRtcDao.getDBProxy(app).findData(selfId, roomId).getState());

        ChatCoreTest.Peer other = new ChatCoreTest.Peer("13900000015");
        String second = other.request(-95, 2, ChatCoreTest.Peer.packet(-95, 0, other.id, "00001", "CREATE", selfId)).list[0].subField.fields[2];
        Intent again = started(EmptyActivityToSWA.class);
        Robolectric.buildActivity(EmptyActivityToSWA.class, again).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SelectWebRtcToJoinActivity answer = Robolectric.buildActivity(SelectWebRtcToJoinActivity.class,
                started(SelectWebRtcToJoinActivity.class)).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        answer.findViewById(R.id.bt_ensure_webrtc_to_join).performClick();
        Intent screen = started(VideoCallActivity.class);
        assertTrue(screen.getBooleanExtra("isAnswer", false));
        assertEquals(other.id, ((cn.velnonia.data.infos.UserInfo) screen.getSerializableExtra("other")).getId());
        hangUp(Robolectric.buildActivity(VideoCallActivity.class, screen).setup().get());
        Packet.DataPacket end = other.push(-95);
        assertEquals("END", end.subField.fields[0]);
        assertEquals(second, end.subField.fields[1]);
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
        ChatRig.await("live url", () -> url.get() != null);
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

    /**
     * A member's live in a group is kept while it runs (-102 C) and dropped when it ends (F); the
     * group's recordings list it, and a tap plays the recording from its start time.
     */
    @Test
    public void aPeersLiveIsKeptAndItsRecordingPlays() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000016");
        String groupId = peer.request(30, 2, ChatCoreTest.Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        String url = peer.request(-102, 3, ChatCoreTest.Peer.packet(-102, 0, peer.id, "00001", "C", groupId)).list[0].subField.fields[3];
        cn.velnonia.videolive.VideoLiveDao lives = cn.velnonia.videolive.VideoLiveDao.getDBProxy(app);
        ChatRig.await("live kept", () -> lives.findVideoLiveInfos().contains(url));
        peer.request(-102, 4, ChatCoreTest.Peer.packet(-102, 0, peer.id, "00001", "F", groupId, url, ""));
        ChatRig.await("live ended", () -> !lives.findVideoLiveInfos().contains(url));

        cn.velnonia.workgroup.VideoLiveFileActivity files = Robolectric.buildActivity(cn.velnonia.workgroup.VideoLiveFileActivity.class,
                new Intent(app, cn.velnonia.workgroup.VideoLiveFileActivity.class).putExtra("group", new Group(groupId))).setup().get();
        android.widget.ListView list = files.findViewById(R.id.lv_videoLive);
        ChatRig.await("recording listed", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(cn.velnonia.videoliveplayer.VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoPath").contains("/play/"));
        cn.velnonia.videoliveplayer.VideoPlayerActivity player = Robolectric.buildActivity(
                cn.velnonia.videoliveplayer.VideoPlayerActivity.class, play).setup().get();
        String start = url.substring(url.lastIndexOf('_') + 1);
        assertEquals(cn.velnonia.workgroup.VideoLiveFileActivity.TimeStamp2Date(start, "yy-MM-dd HH:mm:ss").substring(3),
                ((android.widget.TextView) player.findViewById(R.id.tv_currentTime)).getText().toString());

        // an entry kept with its owner, group and creator is read back by the group lookup
        try (android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("videolive.db", 0, null)) {
            db.execSQL("insert into videolive_db(url, selfId, groupId, creatorId) values (?, ?, ?, ?)", new Object[] {url, selfId, groupId, peer.id});
        }
        assertEquals(peer.id, lives.findVideoLiveInfos(selfId, groupId).get(0).getCreatorId());
    }

    /**
     * A voice conference from a group: every member picked, the conference is made (the members
     * get -101) and its screen opens; when its page is loaded this user joins (the members are
     * told), invites again those not in yet, and ends it from the page (the members get -98 END).
     */
    @Test
    public void conferenceIsCreatedJoinedAndEnded() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000017");
        Packet.DataPacket invite = conferenceWith(peer);
        String roomId = invite.subField.fields[3];
        assertEquals(gp.selfInfo.getName(), invite.subField.fields[6]);
        Intent room = started(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class);
        assertEquals(roomId, room.getStringExtra("roomId"));

        cn.velnonia.workgroup.Gp_ZegoPhoneActivity conf = Robolectric.buildActivity(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class, room).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) conf.findViewById(R.id.webview)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        Packet.DataPacket joined = peer.push(-98);
        assertEquals("JOIN", joined.subField.fields[1]);

        conf.audioH5("addRember");
        Intent again = started(SelectWebRtcMemberActivity.class);
        assertEquals(java.util.Collections.singletonList(selfId), again.getStringArrayListExtra("memberIdsAdded"));
        SelectWebRtcMemberActivity more = Robolectric.buildActivity(SelectWebRtcMemberActivity.class, again).setup().get();
        more.findViewById(R.id.checkAll).performClick();
        more.findViewById(R.id.rightTv).performClick();
        assertEquals(roomId, peer.push(-101).subField.fields[3]);

        conf.audioH5("disRoom");
        Packet.DataPacket end = peer.push(-98);
        assertEquals("END", end.subField.fields[1]);
        ChatRig.await("record closed", () -> "1".equals(WebRtcDao.getDBProxy(app).findData(selfId, roomId).getState()));
    }

    /**
     * A group with the peer, every member picked for a voice conference (the group's "+" → 语音会议
     * → members → confirm); returns the invite the peer gets (-101).
     */
    private Packet.DataPacket conferenceWith(ChatCoreTest.Peer peer) throws Exception {
        String selfId = gp.selfInfo.getId();
        String groupId = peer.request(30, 2, ChatCoreTest.Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        cn.velnonia.data.dao.GroupDao groups = cn.velnonia.data.dao.GroupDao.getDBProxy(app);
        ChatRig.await("members kept", () -> groups.findGroupMemActive(groupId, selfId).size() == 1);
        SelectWebRtcMemberActivity pick = Robolectric.buildActivity(SelectWebRtcMemberActivity.class,
                new Intent(app, SelectWebRtcMemberActivity.class).putExtra("groupId", groupId)).setup().get();
        pick.findViewById(R.id.checkAll).performClick();
        shadowOf(app).clearNextStartedActivities();
        pick.findViewById(R.id.rightTv).performClick();
        return peer.push(-101);
    }

    /** Waits until the page is handed this call (the last script the screen ran on it). */
    private static void handed(android.webkit.WebView page, String call) throws InterruptedException {
        ChatRig.await(call, () -> ("javascript:" + call).equals(shadowOf(page).getLastEvaluatedJavascript()));
    }

    /**
     * The conference's page (gp_oa_base, from the chat HTTP replacement) has the member list and the
     * user's own mute button; it is handed the user, a member who joins the room and leaves it, and
     * the user's mute and unmute as that button makes them (audioH5); its leave button ends it.
     */
    @Test
    public void conferencePageListsTheMembersAndTheirMute() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000019");
        String roomId = conferenceWith(peer).subField.fields[3];
        cn.velnonia.workgroup.Gp_ZegoPhoneActivity conf = Robolectric.buildActivity(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class,
                started(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class)).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) conf.findViewById(R.id.webview)).getChildAt(0);
        org.jsoup.nodes.Document served = org.jsoup.Jsoup.connect(page.getUrl()).get();
        assertEquals(1, served.select("#mic[onclick*=android.audioH5]").size());
        for (String function : new String[] {"addUser", "delUser", "perOpenMute", "perCloseMute"}) {
            assertTrue(function, served.select("script").html().contains("function " + function + "("));
        }
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        ChatRig.await("user listed", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("javascript:addUser(\"" + selfId + "|"));

        com.zego.zegoaudioroom.ZegoAudioRoom.setUser(peer.id, peer.id + "||赵六|2"); // the peer's phone joins the room
        com.zego.zegoaudioroom.ZegoAudioRoom other = new com.zego.zegoaudioroom.ZegoAudioRoom();
        other.initWithAppId(3511027074L, new byte[1], app);
        other.loginRoom(roomId, error -> { });
        handed(page, "addUser(\"" + peer.id + "||赵六|2\")");
        conf.audioH5("openMic");
        handed(page, "perOpenMute(\"" + selfId + "\")");
        conf.audioH5("closeMic");
        handed(page, "perCloseMute(\"" + selfId + "\")");
        other.logoutRoom();
        handed(page, "delUser(\"" + peer.id + "\")");
        conf.audioH5("disRoom"); // the host leaves with the page's leave button, which ends the conference
        ChatRig.await("ended", conf::isFinishing);
    }

    /**
     * Invited to a peer's conference (-101): the invite screen opens; joined, the voice room opens
     * as a member and the peer is told (-98 JOIN), as when it leaves (LEAVE); removed by the peer
     * (-100), the record closes.
     */
    @Test
    public void invitedToAConferenceJoinsLeavesAndIsRemoved() throws Exception {
        String selfId = gp.selfInfo.getId();
        ChatCoreTest.Peer peer = new ChatCoreTest.Peer("13900000018");
        String groupId = peer.request(30, 2, ChatCoreTest.Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        String roomId = peer.request(-101, 3, ChatCoreTest.Peer.packet(-101, 0, peer.id, "00001", groupId, selfId + "|")).list[0].subField.fields[2];
        Intent invite = started(EmptyActivityToSWA.class);
        assertTrue(invite.getStringExtra("message").contains(roomId));
        Robolectric.buildActivity(EmptyActivityToSWA.class, invite).setup();
        SelectWebRtcToJoinActivity ring = Robolectric.buildActivity(SelectWebRtcToJoinActivity.class,
                started(SelectWebRtcToJoinActivity.class)).setup().get();
        assertEquals("13900000018", ((android.widget.TextView) ring.findViewById(R.id.tv_name_publisher_webrtc_to_join)).getText().toString());
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ring.findViewById(R.id.bt_ensure_webrtc_to_join).performClick();
        Intent room = started(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class);
        assertEquals(roomId, room.getStringExtra("roomId"));
        assertEquals("2", room.getStringExtra("role"));

        cn.velnonia.workgroup.Gp_ZegoPhoneActivity conf = Robolectric.buildActivity(cn.velnonia.workgroup.Gp_ZegoPhoneActivity.class, room).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) conf.findViewById(R.id.webview)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        Packet.DataPacket joined = peer.push(-98);
        assertEquals("JOIN", joined.subField.fields[1]);
        assertEquals(selfId, joined.subField.fields[2]);
        // left from the page: the peer is told and the screen closes
        conf.audioH5("exitRoom");
        assertEquals("LEAVE", peer.push(-98).subField.fields[1]);
        ChatRig.await("left", conf::isFinishing);

        peer.request(-100, 4, ChatCoreTest.Peer.packet(-100, 0, peer.id, "00001", roomId, "1", selfId + "|"));
        ChatRig.await("record closed", () -> "1".equals(WebRtcDao.getDBProxy(app).findData(selfId, roomId).getState()));
    }
}
