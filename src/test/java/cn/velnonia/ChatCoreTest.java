package cn.velnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.JoinGroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.JoinNotic;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.mars.cmdtask_user.CMD_NewFriendRequest_TaskWrapper;
import cn.velnonia.workgroup.R;

import com.google.protobuf.nano.MessageNano;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;


/** The chat module started as the main app starts it, against the IM server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreTest {

    private Application app;
    private GpApplication gp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gp = ChatRig.start(app, "com.ixlavik.intelligenceportal_demo.NewMainActivity");
    }

    /** The portal's log-out path (GzqInterface.gzqLogOut), so the next test logs on afresh. */
    @After
    public void tearDown() throws InterruptedException {
        ChatRig.logOut();
    }

    /**
     * What peers do to this user's contacts and sessions arrives as pushes and is kept: a friend
     * request from here agreed there (26), the friend's new details (40), the friend coming on line
     * and leaving (70), a message the friend withdraws (107), a mobile number in a sent text masked
     * with a notice to the sender (111), and the friend removing this user (27).
     */
    @Test
    public void friendPushesKeepTheContacts() throws Exception {
        ChatRig.home("13800000004", "zq7803");
        String selfId = gp.selfInfo.getId();
        Peer peer = new Peer("13900000006");
        UserInfoDao contacts = UserInfoDao.getDBProxy(app);

        MarsServiceProxy.send(new CMD_NewFriendRequest_TaskWrapper(peer.id, "我是王五") {
            @Override
            public void onOK() {
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(peer.push(25).subField.fields[0].endsWith("|我是王五"));
        peer.request(26, 2, Peer.packet(26, 0, peer.id, selfId, "S", "赵六", ""));
        ChatRig.await("friend kept", () -> contacts.find(selfId, peer.id) != null);
        ChatRig.await("agreed notice", () -> {
            Bean sys = gp.dbhelper.selectSession(selfId, "系统通知");
            return sys != null && "赵六 同意加您为好友".equals(sys.getLast_msg());
        });

        peer.request(40, 3, Peer.packet(40, 0, peer.id, "00001", "赵老六", "", "13900000006", "江宁区"));
        ChatRig.await("details", () -> "赵老六".equals(contacts.find(selfId, peer.id).getName()));
        Peer again = new Peer("13900000006");
        ChatRig.await("on line", () -> contacts.find(selfId, peer.id).isOnline());
        again.send(70, 2, Peer.packet(70, 0, again.id, "00001", "S"));
        ChatRig.await("away", () -> !contacts.find(selfId, peer.id).isOnline());

        Packet.DataPacket text = Peer.packet(100, 8, again.id, selfId, "发错了");
        text.type = 32;
        text.subField.name = "赵老六";
        String[] sent = again.request(100, 3, text).list[0].subField.fields;
        ChatRig.await("message stored", () -> gp.dbhelper.selectNewSeq(selfId, sent[1]) == Integer.parseInt(sent[2]));
        again.request(107, 4, Peer.packet(107, 0, again.id, "00001", "UNDO", sent[1], sent[2]));
        ChatRig.await("withdrawn", () -> "对方撤回了一条消息".equals(gp.dbhelper.selectSession(selfId, sent[1]).getLast_msg()));

        MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8, again.id, 78, gp.selfInfo.getName(), "电话13912345678", (byte) 0) {
            @Override
            public void onOK() {
            }

            @Override
            public void onError() {
            }
        });
        assertEquals("电话139****5678", again.push(100).subField.fields[0]);
        ChatRig.await("sender told", () -> gp.dbhelper.selectSession(selfId, "系统通知").getLast_msg().contains("13912345678"));

        again.request(27, 5, Peer.packet(27, 0, again.id, selfId));
        ChatRig.await("friend and chat gone", () -> contacts.find(selfId, again.id) == null && gp.dbhelper.selectIsHave(selfId, sent[1]) == 0);
    }

    /**
     * A peer's group changes reach this member: the group it is put in (30), renamed (50), this
     * member made admin (51), a stranger's application to join, told to the admins (55), this member
     * removed (31), a face-to-face group (-96), and another group dissolved (29).
     */
    @Test
    public void groupPushesKeepTheGroups() throws Exception {
        ChatRig.home("13800000006", "sl8811");
        String selfId = gp.selfInfo.getId();
        Peer owner = new Peer("13900000007");
        GroupDao groups = GroupDao.getDBProxy(app);
        String gid = owner.request(30, 2, Peer.packet(30, 0, owner.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        ChatRig.await("group kept", () -> groups.findGroup(selfId, gid) != null && groups.findGroupMem(gid, selfId, selfId) != null);

        owner.request(50, 3, Peer.packet(50, 0, owner.id, "00001", gid, "读书会", "每周六", ""));
        ChatRig.await("renamed", () -> "读书会".equals(groups.findGroup(selfId, gid).getName()));
        owner.request(51, 4, Peer.packet(51, 0, owner.id, "00001", "ROLE", gid, selfId, "1"));
        ChatRig.await("made admin", () -> "1".equals(groups.findGroupMem(gid, selfId, selfId).getRole()));

        Peer stranger = new Peer("13900000008");
        stranger.request(55, 2, Peer.packet(55, 0, stranger.id, "00001", gid, "孙七||想加入"));
        ChatRig.await("application", () -> {
            for (JoinNotic n : JoinGroupDao.getDBProxy(app).findGroupNoticeList(selfId)) {
                if ("J".equals(n.getJoinType()) && gid.equals(n.getGroupId()) && stranger.id.equals(n.getAdminid())) {
                    return true;
                }
            }
            return false;
        });

        owner.request(31, 5, Peer.packet(31, 0, owner.id, "00001", gid, selfId));
        ChatRig.await("removed", () -> "您已被移出群聊： 读书会".equals(gp.dbhelper.selectSession(selfId, "系统通知").getLast_msg()));
        ChatRig.await("group gone", () -> groups.findGroup(selfId, gid) == null);

        // face to face: both enter the same four digits, the peer makes the group
        MarsServiceProxy.send(new cn.velnonia.mars.cmdtask_group.CMD_Face2FaceGroup_TaskWrapper("S", 118.78, 32.04, "2468") {
            @Override
            public void onOK() {
            }

            @Override
            public void onError() {
            }
        });
        owner.request(-96, 8, Peer.packet(-96, 0, owner.id, "00001", "S", "118.78", "32.04", "2468"));
        owner.request(-96, 9, Peer.packet(-96, 0, owner.id, "00001", "E", "118.78", "32.04", "2468"));
        ChatRig.await("face to face group", () -> {
            for (cn.velnonia.data.infos.Group g : groups.findGroup(selfId)) {
                if ("面对面群2468".equals(g.getName())) {
                    return true;
                }
            }
            return false;
        });

        String other = owner.request(30, 6, Peer.packet(30, 0, owner.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        ChatRig.await("second group", () -> groups.findGroup(selfId, other) != null);
        owner.request(29, 7, Peer.packet(29, 0, owner.id, "00001", other));
        ChatRig.await("dissolved", () -> gp.dbhelper.selectSession(selfId, "系统通知").getLast_msg().startsWith("群主已解散群聊"));
        ChatRig.await("group gone", () -> groups.findGroup(selfId, other) == null);
    }

    /** A user whose real name is not verified (just registered by e-mail, and so signed in) is not logged on by his home. */
    @Test
    public void unverifiedUsersHomeDoesNotLogOn() throws Exception {
        stubserver.portal.PortalServer.start(com.ixlavik.intelligenceportal.common.AppConstants.storagePath);
        android.app.Activity fast = org.robolectric.Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.newregister.RegisterFastActivity.class).setup().get();
        int[] fields = {R.id.edit_email, R.id.edit_nick, R.id.edit_pas, R.id.edit_repas, R.id.edit_code};
        String[] values = {"wugang@example.com", "吴刚", "gang2024", "gang2024", com.ixlavik.intelligenceportal.utils.CaptchaGenerator.getInstance().captchaText};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) fast.findViewById(fields[i])).setText(values[i]);
        }
        ((android.widget.CheckBox) fast.findViewById(R.id.checkbox)).setChecked(true);
        Thread.sleep(1100); // past the button's guard against repeated taps
        fast.findViewById(R.id.btn_submit).performClick();
        ActivityController<NewMainActivity> home = org.robolectric.Robolectric.buildActivity(NewMainActivity.class,
                ChatRig.started(NewMainActivity.class)).setup();
        assertEquals("1", com.ixlavik.intelligenceportal.IpApplication.getInstance().getRealNameState());
        for (int i = 0; i < 100; i++) { // a log on takes well under this
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(gp.selfInfo.isLogin());
        home.pause().stop().destroy();
    }

    /** A stored task lists with its own status and its completion status. */
    @Test
    public void storedTasksListWithBothStatuses() {
        cn.velnonia.data.infos.Task task = new cn.velnonia.data.infos.Task();
        task.setTaskId("t1");
        task.setType("0");
        task.setTask_status("1");
        task.setCompletion_status("0");
        cn.velnonia.data.dao.TaskDao.getDBProxy(app).save(task, "7");
        cn.velnonia.data.infos.Task listed = cn.velnonia.data.dao.TaskDao.getDBProxy(app).findTaskLists("7", "0", "10", "").get(0);
        assertEquals("1", listed.getTask_status());
        assertEquals("0", listed.getCompletion_status());
    }

    /** A stored task comment keeps its time, so the latest time and a time-bounded list find it. */
    @Test
    public void storedTaskCommentsKeepTheirTime() {
        cn.velnonia.data.infos.Task_Comment comment = new cn.velnonia.data.infos.Task_Comment();
        comment.setId("t1");
        comment.setType("0");
        comment.setTime("20240301093000");
        cn.velnonia.data.dao.Task_Comment_Dao comments = cn.velnonia.data.dao.Task_Comment_Dao.getDBProxy(app);
        comments.save(comment, "7");
        assertEquals("20240301093000", comments.queryTime("7", "", "0", "t1"));
        assertEquals(1, comments.findTaskLists("7", "0", "10", "20240301093000").size());
    }

    /** A second user on its own long link, speaking the module's protocol. */
    static class Peer {
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;
        String id;

        Peer(String login) throws Exception {
            socket = new Socket("127.0.0.1", Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.gp_im_long_port)));
            socket.setSoTimeout(10000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            Packet.DataPacket login1 = packet(21, 0, "00000", "00001", login, "pw", "E", "d", "2", "V10", "");
            id = request(21, 1, login1).list[0].subField.fields[1];
        }

        static Packet.DataPacket packet(int cmd, int flow, String origin, String target, String... fields) {
            Packet.DataPacket p = new Packet.DataPacket();
            p.cmdCode = cmd;
            p.flow = flow;
            p.originId = origin;
            p.targetId = target;
            p.msgTime = (int) (System.currentTimeMillis() / 1000);
            p.subField = new Packet.SubField();
            p.subField.fields = fields;
            return p;
        }

        Packet.DataPacketListResponse request(int cmd, int seq, Packet.DataPacket p) throws Exception {
            send(cmd, seq, p);
            return next(seq);
        }

        /** A send-only command (no reply). */
        void send(int cmd, int seq, Packet.DataPacket p) throws Exception {
            Packet.DataPacketRequest r = new Packet.DataPacketRequest();
            r.session = "";
            r.dp = p;
            byte[] body = MessageNano.toByteArray(r);
            out.writeInt(20);
            out.writeInt(200);
            out.writeInt(cmd);
            out.writeInt(seq);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** The next push of this command. */
        Packet.DataPacket push(int cmd) throws Exception {
            Packet.DataPacket p = next(0).list[0];
            while (p.cmdCode != cmd) {
                p = next(0).list[0];
            }
            return p;
        }

        /** The next frame with this seq (0: a push). */
        Packet.DataPacketListResponse next(int seq) throws Exception {
            while (true) {
                in.readInt();
                in.readInt();
                in.readInt();
                int s = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (s == seq) {
                    return Packet.DataPacketListResponse.parseFrom(body);
                }
            }
        }
    }

    /**
     * One story, as the module's singletons live for the whole process: a verified user signed in on
     * the app's login, whose home logs him on through Mars (the login reply starts Init and Sync),
     * receives a chat message (stored, session updated, notified, the work tab's dot lit); the
     * notice's tap brings the home to its work tab with the notice cleared, the work tab's button
     * does too, and its session list opens the chat; he sends one (the peer gets the push, the
     * session takes the server's seq), gets a group invitation and a friend request (system
     * notices), is logged out and gets what came meanwhile when his next home logs him on, its
     * notice's tap making a home that opens on the work tab; a wrong
     * password is refused.
     */
    @Test
    public void homeLogsOnReceivesAndSendsChatMessages() throws Exception {
        ActivityController<NewMainActivity> home = ChatRig.home("13800000009", "dev2026"); // a developer: the work tab
        NewMainActivity main = home.get();
        String selfId = gp.selfInfo.getId();
        Long.parseLong(selfId);
        assertTrue(ChatRig.im.loggedOn(selfId));
        assertEquals(selfId, gp.dataHelper.getString("id", ""));

        // a message arrives
        Peer peer = new Peer("13900000001");
        Packet.DataPacket text = Peer.packet(100, 8, peer.id, selfId, "晚上开会");
        text.type = 32;
        text.subField.name = "张三";
        Packet.DataPacketListResponse reply = peer.request(100, 2, text);
        assertEquals("S", reply.list[0].subField.fields[0]);
        String session = reply.list[0].subField.fields[1];
        assertEquals("F2F_" + (selfId.compareTo(peer.id) < 0 ? selfId + "_" + peer.id : peer.id + "_" + selfId), session);

        ChatRig.await("session stored", () -> gp.dbhelper.selectIsHave(selfId, session) == 1);
        Bean bean = gp.dbhelper.selectSession(selfId, session);
        assertEquals("晚上开会", bean.getLast_msg());
        assertEquals(1, bean.getReceiveMsgNo());
        ChatRig.await("message stored", () -> !gp.dbhelper.selectBySection(selfId, session, 9, 1, 1).isEmpty());
        assertEquals(peer.id, gp.dbhelper.selectBySection(selfId, session, 9, 1, 1).get(0).getSendId());
        View dot = main.findViewById(R.id.workdot);
        ChatRig.await("work tab's dot", () -> dot.getVisibility() == View.VISIBLE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.concurrent.atomic.AtomicReference<android.app.Notification> shown = new java.util.concurrent.atomic.AtomicReference<>();
        ChatRig.await("notified", () -> {
            for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
                if ("张三".equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                    shown.set(n);
                }
            }
            return shown.get() != null;
        });
        // it rings, and a tap brings the home to its work tab, this session's notice cleared
        ChatRig.await("rung", () -> shadowOf(app).getAllStartedServices().stream().anyMatch(s ->
                cn.velnonia.service.PlayerService.class.getName().equals(s.getComponent().getClassName()) && s.getBooleanExtra("play", false)));
        Intent open = shadowOf(shown.get().contentIntent).getSavedIntent();
        assertEquals(NewMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(session, open.getStringExtra("sessionName"));
        View work = main.findViewById(R.id.frameWork);
        assertEquals(View.GONE, work.getVisibility());
        home.pause().newIntent(open).resume();
        assertEquals(View.VISIBLE, work.getVisibility());
        assertFalse(shadowOf(nm).getAllNotifications().contains(shown.get()));
        // the work tab's button (ModuleDispatcher "cs_gzq": the home with tab 3) after another tab
        main.findViewById(R.id.relateNewCity).performClick();
        assertEquals(View.GONE, work.getVisibility());
        ChatRig.await("modules", () -> com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.map.containsKey("cs_gzq"));
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.relateNewWork).performClick();
        home.pause().newIntent(ChatRig.started(NewMainActivity.class)).resume();
        assertEquals(View.VISIBLE, work.getVisibility());

        // its session list (GzqInterface.gzqMainActivityGetFragment) lists the session; a tap opens the chat
        ListView sessions = main.findViewById(R.id.gp_conversation_list);
        assertEquals(1, sessions.getAdapter().getCount());
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("晚上开会", ((TextView) row.findViewById(R.id.gp_conversation_msg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.gp_conversation_unread)).getText().toString());
        shadowOf(sessions).performItemClick(0);
        assertEquals(peer.id, ((cn.velnonia.data.infos.UserInfo) ChatRig.started(cn.velnonia.workgroup.RtxChatActivity.class)
                .getSerializableExtra("Bean")).getId());
        ChatRig.await("read: the dot off", () -> dot.getVisibility() != View.VISIBLE);

        // a message is sent
        MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8, peer.id, 77, gp.selfInfo.getName(), "收到", (byte) 0) {
            @Override
            public void onOK() {
            }

            @Override
            public void onError() {
            }
        });
        Packet.DataPacket got = peer.next(0).list[0];
        assertEquals(100, got.cmdCode);
        assertEquals(selfId, got.originId);
        assertEquals("收到", got.subField.fields[0]);
        ChatRig.await("session seq", () -> gp.dbhelper.selectNewSeq(selfId, session) == 2);

        // pushes: an invitation into a new group, then a friend request, land in the system notices
        Packet.DataPacketListResponse created = peer.request(30, 3, Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "N", "-1"));
        assertEquals("S", created.list[0].subField.fields[0]);
        ChatRig.await("invitation", () -> {
            Bean sys = gp.dbhelper.selectSession(selfId, "系统通知");
            return sys != null && sys.getLast_msg().contains("邀请您加入群聊");
        });
        peer.request(25, 4, Peer.packet(25, 0, peer.id, selfId, "张三|head|我是张三"));
        ChatRig.await("friend request", () -> "张三 申请加您为好友".equals(gp.dbhelper.selectSession(selfId, "系统通知").getLast_msg()));
        boolean asked = false;
        for (JoinNotic n : JoinGroupDao.getDBProxy(app).findGroupNoticeList(selfId)) {
            asked |= "AF".equals(n.getJoinType()) && peer.id.equals(n.getGroupId());
        }
        assertTrue(asked);

        // logged out by the portal (its log-out paths call GzqInterface.gzqLogOut), a message waits
        // on the server; the next home's log on fetches it (Sync)
        com.ixlavik.intelligenceportal_extends.GzqInterface.gzqLogOut();
        ChatRig.await("logged out", () -> !ChatRig.im.loggedOn(selfId));
        assertFalse(gp.selfInfo.isLogin());
        Packet.DataPacket later = Peer.packet(100, 8, peer.id, selfId, "离线消息");
        later.type = 32;
        later.subField.name = "张三";
        assertEquals("S", peer.request(100, 5, later).list[0].subField.fields[0]);
        ChatRig.openHome(null);
        ChatRig.await("synced", () -> "离线消息".equals(gp.dbhelper.selectSession(selfId, session).getLast_msg()));
        // its notice tapped where no home runs: the home its intent makes opens on the work tab, the notice cleared
        shown.set(null);
        ChatRig.await("notified again", () -> {
            for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
                if (String.valueOf(shadowOf(n).getContentText()).endsWith("离线消息")) {
                    shown.set(n);
                }
            }
            return shown.get() != null;
        });
        NewMainActivity made = ChatRig.openHome(shadowOf(shown.get().contentIntent).getSavedIntent()).get();
        assertEquals(View.VISIBLE, made.findViewById(R.id.frameWork).getVisibility());
        assertFalse(shadowOf(nm).getAllNotifications().contains(shown.get()));

        // a wrong password is refused
        ChatRig.logOut();
        AtomicBoolean failed = new AtomicBoolean();
        gp.LogOn("u1009", "another", "device-1", "token-1", new BroadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed.set(true);
            }
        });
        ChatRig.await("refused", failed::get);
        assertFalse(gp.selfInfo.isLogin());
    }

    /**
     * Logged out, two peers write to him (one of them twice); his next home's log on fetches the
     * three messages in one Sync, and each peer's message is notified.
     */
    @Test
    public void messagesFetchedInOneSyncAreNotifiedPerPeer() throws Exception {
        ChatRig.home("13800000004", "zq7803");
        String selfId = gp.selfInfo.getId();
        com.ixlavik.intelligenceportal_extends.GzqInterface.gzqLogOut();
        ChatRig.await("logged out", () -> !ChatRig.im.loggedOn(selfId));
        Peer first = new Peer("13900000123");
        Peer second = new Peer("13900000124");
        int seq = 2;
        for (Object[] m : new Object[][] {{first, "周一", "明早九点"}, {first, "周一", "带上材料"}, {second, "吴二", "下午有空吗"}}) {
            Packet.DataPacket text = Peer.packet(100, 8, ((Peer) m[0]).id, selfId, (String) m[2]);
            text.type = 32;
            text.subField.name = (String) m[1];
            assertEquals("S", ((Peer) m[0]).request(100, seq++, text).list[0].subField.fields[0]);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        ChatRig.openHome(null);
        // one notice a peer (the module builds them all on one builder, so their texts are the last one's)
        ChatRig.await("both peers notified", () -> shadowOf(nm).getAllNotifications().stream()
                .filter(n -> shadowOf(n).getContentTitle() != null).count() == 2);
    }
}
