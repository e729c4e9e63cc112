package cn.velnonia.workgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.ChatRig;
import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.tools.CommonUtil;

import com.google.protobuf.nano.MessageNano;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;


/**
 * The module's screens as the portal opens them (RtxActivity with the account in its extras),
 * against the IM server replacement. Pending: it compiles once GpApplication is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Rule
    public final ExternalResource chat = ChatRig.session();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Home lists the session a peer's message made, with its unread count; a tap opens the chat,
     * where a reply reaches the peer, and a picture goes through the file service.
     */
    @Test
    public void homeListsSessionsAndChatSendsText() throws Exception {
        Peer peer = new Peer("13900000002");
        RtxActivity home = Robolectric.buildActivity(RtxActivity.class, new Intent(app, RtxActivity.class)
                .putExtra("name", "13800000002").putExtra("password", "123456")
                .putExtra("deviceId", "device-1").putExtra("token", "token-1")).setup().get();
        GpApplication gp = GpApplication.getInstance();
        ChatRig.awaitLoggedOn();
        Packet.DataPacket text = Peer.packet(100, 8, peer.id, gp.selfInfo.getId(), "下午三点开会");
        text.type = 32;
        text.subField.name = "李四";
        assertEquals("S", peer.request(100, 2, text).list[0].subField.fields[0]);

        ListView sessions = (ListView) home.findViewById(R.id.gp_conversation_list);
        ChatRig.await("session listed", () -> {
            shadowOf(sessions).populateItems();
            return sessions.getAdapter().getCount() == 1;
        });
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("下午三点开会", ((TextView) row.findViewById(R.id.gp_conversation_msg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.gp_conversation_unread)).getText().toString());

        shadowOf(sessions).performItemClick(0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(RtxChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer.id, ((UserInfo) chat.getSerializableExtra("Bean")).getId());
        RtxChatActivity screen = Robolectric.buildActivity(RtxChatActivity.class, chat).setup().get();
        ((EditText) screen.findViewById(R.id.chat_input)).setText("好的");
        ((Button) screen.findViewById(R.id.chat_send)).performClick();
        Packet.DataPacket got = peer.next(0).list[0];
        assertEquals(100, got.cmdCode);
        assertEquals(gp.selfInfo.getId(), got.originId);
        // the input goes out as the HTML the screen filters, which keeps the line end Html.toHtml adds
        assertEquals("好的", got.subField.fields[0].trim());

        // a picture from the picker is uploaded to the file service and its ids go out as a picture message
        File png = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the upload ends on the main thread (AsyncTask), so the peer is read beside it; two
        // pictures picked at once go out as two picture messages, and a later pick of one still goes out
        Future<Packet.DataPacket[]> two = Executors.newSingleThreadExecutor().submit(
                () -> new Packet.DataPacket[] {peer.next(0).list[0], peer.next(0).list[0]});
        screen.onActivityResult(0, android.app.Activity.RESULT_OK,
                new Intent().putExtra("path", png.getPath() + "###" + png.getPath()));
        ChatRig.await("two pictures sent", two::isDone);
        for (Packet.DataPacket p : two.get()) {
            assertEquals(2, p.subField.subType);
        }
        Future<Packet.DataPacketListResponse> sent = Executors.newSingleThreadExecutor().submit(() -> peer.next(0));
        screen.onActivityResult(0, android.app.Activity.RESULT_OK, new Intent().putExtra("path", png.getPath()));
        ChatRig.await("picture sent", sent::isDone);
        Packet.DataPacket pic = sent.get().list[0];
        assertEquals(2, pic.subField.subType);
        String[] ids = pic.subField.fields[0].split("\\|");
        assertTrue(ChatRig.files.file(ids[ids.length - 1]) != null);
    }

    /**
     * The web container's "open group chat" (GzqInterface.openGroupChat → GpApplication.OpenGroupChat)
     * opens a group a peer made with this user, and a text sent there reaches the other member.
     */
    @Test
    public void groupChatSendsToTheMembers() throws Exception {
        GpApplication gp = ChatRig.logOn("13800000004");
        String selfId = gp.selfInfo.getId();
        Peer peer = new Peer("13900000005");
        String groupId = peer.request(30, 2, Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];

        gp.OpenGroupChat(groupId, "项目组");
        AtomicReference<Intent> opened = new AtomicReference<>();
        ChatRig.await("group chat opened", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && RtxGroupActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened.set(next);
            }
            return opened.get() != null;
        });
        RtxGroupActivity screen = Robolectric.buildActivity(RtxGroupActivity.class, opened.get()).setup().get();
        ((EditText) screen.findViewById(R.id.chat_input)).setText("明天见");
        ((Button) screen.findViewById(R.id.chat_send)).performClick();
        Packet.DataPacket got = peer.next(0).list[0];
        while (got.cmdCode != 100) {
            got = peer.next(0).list[0];
        }
        assertEquals(12, got.flow);
        assertEquals(groupId, got.targetId);
        assertEquals("明天见", got.subField.fields[0].trim());

        // "@" opens the group's members (Gp_MemberListAcitvity); the one picked is put in the input
        EditText input = (EditText) screen.findViewById(R.id.chat_input);
        input.append("@");
        Intent members = ChatDeptTest.started(app, Gp_MemberListAcitvity.class);
        Gp_MemberListAcitvity list = Robolectric.buildActivity(Gp_MemberListAcitvity.class, members).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_group);
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            if (peer.id.equals(((UserInfo) rows.getAdapter().getItem(i)).getId())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        shadowOf(screen).receiveResult(members, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("@13900000005 ", input.getText().toString());
    }

    /**
     * Forwarding (TransmitActivity with the message in "msgInfo" and the chat it comes from in
     * "id"): the recent sessions but that chat are listed, a tap sends the message there; the
     * friend picker (TransmitToFriendActivity) sends it to each checked friend, the group picker
     * (TransmitToGroupActivity) into the group tapped.
     */
    @Test
    public void messageIsForwardedToASessionAndAFriend() throws Exception {
        Peer from = new Peer("13900000061");
        Peer to = new Peer("13900000062");
        Peer friend = new Peer("13900000063");
        GpApplication gp = ChatDeptTest.logOn("13800000060");
        String selfId = gp.selfInfo.getId();
        for (Peer p : new Peer[] {from, to}) {
            Packet.DataPacket text = Peer.packet(100, 8, p.id, selfId, "周报模板在共享盘");
            text.type = 32;
            text.subField.name = "同事" + p.id;
            p.request(100, 2, text);
        }
        ChatRig.await("sessions listed", () -> gp.dbhelper.getNearByTime(selfId).size() == 2);
        MessageInfo msg = new MessageInfo(from.id, "同事", selfId, gp.selfInfo.getName(), "周报模板在共享盘",
                "", selfId, false, 0);
        TransmitActivity screen = Robolectric.buildActivity(TransmitActivity.class, new Intent(app, TransmitActivity.class)
                .putExtra("msgInfo", msg).putExtra("id", from.id)).setup().get();
        ListView recent = (ListView) screen.findViewById(R.id.lv_recent);
        assertEquals(3, recent.getAdapter().getCount());
        shadowOf(recent).performItemClick(2);
        Packet.DataPacket got = ChatDeptTest.next(to, 100);
        assertEquals(selfId, got.originId);
        assertEquals("周报模板在共享盘", got.subField.fields[0]);

        UserInfo f = new UserInfo();
        f.setId(friend.id);
        f.setName("王五");
        UserInfoDao.getDBProxy(app).save(f, selfId);
        recent.getAdapter().getView(1, null, recent).findViewById(R.id.rl_friend).performClick();
        TransmitToFriendActivity pick = Robolectric.buildActivity(TransmitToFriendActivity.class,
                ChatDeptTest.started(app, TransmitToFriendActivity.class)).setup().get();
        shadowOf((ListView) pick.findViewById(R.id.lv_group)).performItemClick(1);
        pick.findViewById(R.id.rightTv).performClick();
        got = ChatDeptTest.next(friend, 100);
        assertEquals(selfId, got.originId);
        assertEquals("周报模板在共享盘", got.subField.fields[0]);

        // the group picker (TransmitToGroupActivity) sends it into a group of this user's
        String groupId = friend.request(30, 3, Peer.packet(30, 0, friend.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        ChatRig.await("group stored", () -> GroupDao.getDBProxy(app).findGroup(selfId, groupId) != null);
        recent.getAdapter().getView(1, null, recent).findViewById(R.id.rl_group).performClick();
        TransmitToGroupActivity groups = Robolectric.buildActivity(TransmitToGroupActivity.class,
                ChatDeptTest.started(app, TransmitToGroupActivity.class)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof cn.velnonia.data.infos.Group && groupId.equals(((cn.velnonia.data.infos.Group) item).getId())) {
                at = i;
            }
        }
        shadowOf(list).performItemClick(at);
        got = ChatDeptTest.next(friend, 100);
        assertEquals(12, got.flow);
        assertEquals(groupId, got.targetId);
        assertEquals("周报模板在共享盘", got.subField.fields[0]);
    }

    /**
     * A group notice released from the group (ReleaseNoticeActivity, to the members picked in
     * ChooseNoticePersonActivity) reaches the members as a notice message; after one of them
     * answers it, the group card's notice list (QueryGroupNoticeListActivity) opens the notice's
     * detail (GroupNoticeDetailActivity), which leads to its read info
     * (QueryGNReadInfoActivity), which lists that member read and the other not.
     */
    @Test
    public void noticeIsReleasedAndItsReadInfoListed() throws Exception {
        Peer owner = new Peer("13900000065");
        Peer other = new Peer("13900000066");
        GpApplication gp = ChatDeptTest.logOn("13800000064");
        String selfId = gp.selfInfo.getId();
        String groupId = owner.request(30, 2, Peer.packet(30, 0, owner.id, "00001", "NEW", selfId + "|" + other.id, "IN"))
                .list[0].subField.fields[1];
        ChatRig.await("group stored", () -> GroupDao.getDBProxy(app).findGroupMemActive(groupId, selfId).size() == 2);

        ReleaseNoticeActivity release = Robolectric.buildActivity(ReleaseNoticeActivity.class,
                new Intent(app, ReleaseNoticeActivity.class).putExtra("groupId", groupId)).setup().get();
        release.findViewById(R.id.rl_choose_person).performClick();
        ChooseNoticePersonActivity choose = Robolectric.buildActivity(ChooseNoticePersonActivity.class,
                ChatDeptTest.started(app, ChooseNoticePersonActivity.class)).setup().get();
        ListView members = (ListView) choose.findViewById(R.id.lv_group);
        shadowOf(members).performItemClick(1);
        shadowOf(members).performItemClick(2);
        choose.findViewById(R.id.rightTv).performClick();
        shadowOf(release).receiveResult(new Intent(app, ChooseNoticePersonActivity.class),
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        ((EditText) release.findViewById(R.id.et_content)).setText("周五下午全员大扫除");
        ((EditText) release.findViewById(R.id.et_time)).setText("24");
        release.findViewById(R.id.rightTv).performClick();
        ChatRig.await("released", release::isFinishing);
        String[] notice = ChatDeptTest.next(other, 100).subField.fields[0].split("\\|");
        assertEquals("N", notice[0]);
        assertEquals("周五下午全员大扫除", java.net.URLDecoder.decode(notice[4], "UTF-8"));

        owner.request(-54, 3, Peer.packet(-54, 0, owner.id, "00001", "R", notice[1], "收到"));
        // the group card's notice list ("my releases" tab) opens the notice's detail, then its read info
        RtxGroupCardActivity card = Robolectric.buildActivity(RtxGroupCardActivity.class, new Intent(app, RtxGroupCardActivity.class)
                .putExtra("GROUP_CARD", GroupDao.getDBProxy(app).findGroup(selfId, groupId))).setup().get();
        card.findViewById(R.id.gp_group_notice).performClick();
        QueryGroupNoticeListActivity notices = Robolectric.buildActivity(QueryGroupNoticeListActivity.class,
                ChatDeptTest.started(app, QueryGroupNoticeListActivity.class)).setup().get();
        ListView sent = (ListView) notices.findViewById(R.id.lv_notice_send);
        ChatRig.await("notice listed", () -> sent.getAdapter().getCount() == sent.getHeaderViewsCount() + sent.getFooterViewsCount() + 1);
        shadowOf(sent).performItemClick(sent.getHeaderViewsCount());
        GroupNoticeDetailActivity detail = Robolectric.buildActivity(GroupNoticeDetailActivity.class,
                ChatDeptTest.started(app, GroupNoticeDetailActivity.class)).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.tv_gn_content);
        ChatRig.await("detail", () -> "周五下午全员大扫除".equals(content.getText().toString()));
        detail.findViewById(R.id.rl_see_more).performClick();
        QueryGNReadInfoActivity info = Robolectric.buildActivity(QueryGNReadInfoActivity.class,
                ChatDeptTest.started(app, QueryGNReadInfoActivity.class)).setup().get();
        ListView read = (ListView) info.findViewById(R.id.read_listView);
        ListView unread = (ListView) info.findViewById(R.id.unread_listView);
        ChatRig.await("read info", () -> read.getAdapter().getCount() == 1 && unread.getAdapter().getCount() == 1);
        assertEquals("13900000065", name(read));
        assertEquals("13900000066", name(unread));
    }

    /** The name on the first row of a read-info list (the IM replacement names a user by its login). */
    private static String name(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * The group card (as the group chat opens it, "GROUP_CARD"): its QR code carries the group's
     * invite code (the card keeps its QR row hidden; the row's click handler builds the intent); the owner makes a member manager (group management, managers, add) and hands
     * the group on (transfer owner); the member is told each change.
     */
    @Test
    public void groupCardQrAndTheOwnersManagement() throws Exception {
        Peer first = new Peer("13900000068");
        Peer second = new Peer("13900000069");
        GpApplication gp = ChatDeptTest.logOn("13800000067");
        String selfId = gp.selfInfo.getId();
        String[] made = first.request(30, 2, Peer.packet(30, 0, first.id, "00001", "NEW", selfId + "|" + second.id, "IN"))
                .list[0].subField.fields;
        String groupId = made[1];
        GroupDao groups = GroupDao.getDBProxy(app);
        ChatRig.await("group stored", () -> groups.findGroupMemActive(groupId, selfId).size() == 2);
        first.request(51, 3, Peer.packet(51, 0, first.id, "00001", "ROLE", groupId, selfId, "2"));
        ChatRig.await("made owner", () -> "2".equals(groups.findGroupMem(groupId, selfId, selfId).getRole()));
        ChatDeptTest.next(second, 51);

        RtxGroupCardActivity card = Robolectric.buildActivity(RtxGroupCardActivity.class, new Intent(app, RtxGroupCardActivity.class)
                .putExtra("GROUP_CARD", groups.findGroup(selfId, groupId))).setup().get();
        card.findViewById(R.id.groupqr).performClick();
        RtxGroupQRActivity qr = Robolectric.buildActivity(RtxGroupQRActivity.class,
                ChatDeptTest.started(app, RtxGroupQRActivity.class)).setup().get();
        Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.qr))
                .getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(),
                        code.getHeight(), px)))).getText();
        assertTrue(text, text.endsWith("qr=" + made[6]));

        // all members (Gp_memberlistActivity): the three of the group under the search row
        card.findViewById(R.id.allmember).performClick();
        Gp_memberlistActivity all = Robolectric.buildActivity(Gp_memberlistActivity.class,
                ChatDeptTest.started(app, Gp_memberlistActivity.class)).setup().get();
        assertEquals(4, ((ListView) all.findViewById(R.id.lv_group)).getAdapter().getCount());

        card.findViewById(R.id.gp_managegroup).performClick();
        Gp_MenageGroupActivity manage = Robolectric.buildActivity(Gp_MenageGroupActivity.class,
                ChatDeptTest.started(app, Gp_MenageGroupActivity.class)).setup().get();
        manage.findViewById(R.id.gp_setmenager).performClick();
        Gp_SetMenagerActivity managers = Robolectric.buildActivity(Gp_SetMenagerActivity.class,
                ChatDeptTest.started(app, Gp_SetMenagerActivity.class)).setup().get();
        managers.findViewById(R.id.gp_addmenager).performClick();
        Gp_AddMenagerActivity add = Robolectric.buildActivity(Gp_AddMenagerActivity.class,
                ChatDeptTest.started(app, Gp_AddMenagerActivity.class)).setup().get();
        ListView members = (ListView) add.findViewById(R.id.school_friend_member);
        // both peers are members now (the owner handed the group to this user)
        assertEquals(2, members.getAdapter().getCount());
        shadowOf(members).performItemClick(second.id.equals(((UserInfo) members.getAdapter().getItem(0)).getId()) ? 0 : 1);
        Packet.DataPacket told = ChatDeptTest.next(second, 51);
        assertEquals("ROLE|" + groupId + "|" + second.id + "|1", String.join("|", told.subField.fields));
        ChatRig.await("manager kept", () -> "1".equals(groups.findGroupMem(groupId, selfId, second.id).getRole()));

        manage.findViewById(R.id.gp_removeowner).performClick();
        Gp_RemoveOwnerActivity owner = Robolectric.buildActivity(Gp_RemoveOwnerActivity.class,
                ChatDeptTest.started(app, Gp_RemoveOwnerActivity.class)).setup().get();
        shadowOf((ListView) owner.findViewById(R.id.school_friend_member)).performItemClick(0);
        told = ChatDeptTest.next(second, 51);
        assertEquals("2", told.subField.fields[3]);
        ChatRig.await("owner handed on", () -> "0".equals(groups.findGroupMem(groupId, selfId, selfId).getRole()));
    }

    /**
     * A friend's details (RtxFriendActivity) open the chat's history search (Gp_SearchHisActivity:
     * the texts holding the keyword), its files (ChatFile2Activity, a row opens the file viewer) and its pictures
     * (ChatFileActivity, whose cell opens the picture pager).
     */
    @Test
    public void historyAndFilesOfAChat() throws Exception {
        GpApplication gp = ChatDeptTest.logOn("13800000070");
        String selfId = gp.selfInfo.getId();
        Peer peer = new Peer("13900000071");
        String[][] sent = {{"0", "明天交报告"}, {"0", "下午三点开会"}, {"8", "周报.docx|2048|f0001"},
            {"2", "http://127.0.0.1/p1.png|http://127.0.0.1/p1b.png"}};
        for (String[] m : sent) {
            Packet.DataPacket text = Peer.packet(100, 8, peer.id, selfId, m[1]);
            text.type = 32;
            text.subField.subType = Integer.parseInt(m[0]);
            text.subField.name = "钱七";
            peer.request(100, 2, text);
        }
        String session = CommonUtil.MessageSessionName(8, selfId, peer.id);
        ChatRig.await("stored", () -> gp.dbhelper.findChatFile(selfId, session).size() == 1);
        UserInfo friend = new UserInfo();
        friend.setId(peer.id);
        friend.setName("钱七");
        friend.setSessionName(session);
        RtxFriendActivity details = Robolectric.buildActivity(RtxFriendActivity.class,
                new Intent(app, RtxFriendActivity.class).putExtra("userInfo", friend)).setup().get();

        details.findViewById(R.id.gp_foudhistroy).performClick();
        Gp_SearchHisActivity his = Robolectric.buildActivity(Gp_SearchHisActivity.class,
                ChatDeptTest.started(app, Gp_SearchHisActivity.class)).setup().get();
        ((EditText) his.findViewById(R.id.gp_name_search_his)).setText("报告");
        his.findViewById(R.id.gp_find_his).performClick();
        ListView found = (ListView) his.findViewById(R.id.gp_list_search_his);
        assertEquals(1, found.getAdapter().getCount() - ((ListView) found).getHeaderViewsCount() - ((ListView) found).getFooterViewsCount());
        View row = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
        assertEquals("明天交报告", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

        details.findViewById(R.id.chatfilevid).performClick();
        ChatFile2Activity files = Robolectric.buildActivity(ChatFile2Activity.class,
                ChatDeptTest.started(app, ChatFile2Activity.class)).setup().get();
        ListView fileList = (ListView) files.findViewById(R.id.gp_list_search_his);
        row = fileList.getAdapter().getView(fileList.getHeaderViewsCount(), null, fileList);
        assertEquals("周报.docx", ((TextView) row.findViewById(R.id.tv_filename)).getText().toString());
        // a file row opens the file viewer (Gp_Open_File_Activity) on the file service's copy
        shadowOf(fileList).performItemClick(fileList.getHeaderViewsCount());
        Intent open = ChatDeptTest.started(app, Gp_Open_File_Activity.class);
        assertEquals("周报.docx", open.getStringExtra("file_name"));
        assertEquals(app.getString(R.string.gp_http_base) + "/normalFile?md5=f0001", open.getStringExtra("file_url"));

        details.findViewById(R.id.chatpicvid).performClick();
        ChatFileActivity pics = Robolectric.buildActivity(ChatFileActivity.class,
                ChatDeptTest.started(app, ChatFileActivity.class)).setup().get();
        android.widget.GridView grid = (android.widget.GridView) pics.findViewById(R.id.myGridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic).performClick();
        assertEquals(1, ChatDeptTest.started(app, ImagePagerActivity.class).getStringArrayExtra("image_urls").length);
    }

    /**
     * The session search (Gp_sessioinSearch; nothing in the module starts it, so it opens with the
     * intent its own code builds) lists the group whose last message holds the words; its row opens
     * the group's records of them (Gp_hisrecordlist), and a record opens the history there
     * (Gp_sessionHisAct).
     */
    @Test
    public void sessionSearchListsAndOpensAGroup() throws Exception {
        GpApplication gp = ChatDeptTest.logOn("13800000076");
        String selfId = gp.selfInfo.getId();
        Peer peer = new Peer("13900000077");
        String groupId = peer.request(30, 2, Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        ChatRig.await("group's session", () -> gp.dbhelper.selectIsHave(selfId, "G" + groupId) == 1);
        Packet.DataPacket text = Peer.packet(100, 12, peer.id, groupId, "周报模板已上传");
        text.type = 32;
        text.subField.name = "赵六";
        peer.request(100, 3, text);
        ChatRig.await("stored", () -> gp.dbhelper.selectByText(selfId, "G" + groupId, "周报").size() == 1
                && String.valueOf(gp.dbhelper.selectSession(selfId, "G" + groupId).getLast_msg()).contains("周报"));

        Gp_sessioinSearch search = Robolectric.buildActivity(Gp_sessioinSearch.class, new Intent(app, Gp_sessioinSearch.class))
                .setup().get();
        ((EditText) search.findViewById(R.id.gp_name_search)).setText("周报");
        ListView found = (ListView) search.findViewById(R.id.gp_seahis_list);
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals(GroupDao.getDBProxy(app).findGroup(selfId, groupId).getName(),
                ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        shadowOf(found).performItemClick(0);
        Gp_hisrecordlist records = Robolectric.buildActivity(Gp_hisrecordlist.class,
                ChatDeptTest.started(app, Gp_hisrecordlist.class)).setup().get();
        ListView list = (ListView) records.findViewById(R.id.gp_histrcord_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Gp_sessionHisAct history = Robolectric.buildActivity(Gp_sessionHisAct.class,
                ChatDeptTest.started(app, Gp_sessionHisAct.class)).setup().get();
        ListView shown = (ListView) history.findViewById(R.id.gp_list_search_his);
        assertEquals("周报模板已上传", ((MessageInfo) shown.getAdapter().getItem(shown.getHeaderViewsCount())).getMsg());
    }

    /**
     * A file from the chat's file panel (FileManagementActivity, as the chat opens it): picked,
     * confirmed and uploaded to the file service; the chat sends it to the peer as a file message.
     */
    @Test
    public void fileIsSentFromTheChat() throws Exception {
        GpApplication gp = ChatDeptTest.logOn("13800000072");
        String selfId = gp.selfInfo.getId();
        Peer peer = new Peer("13900000073");
        UserInfo bean = new UserInfo();
        bean.setId(peer.id);
        bean.setName("孙八");
        bean.setSessionName(CommonUtil.MessageSessionName(8, selfId, peer.id));
        RtxChatActivity chat = Robolectric.buildActivity(RtxChatActivity.class,
                new Intent(app, RtxChatActivity.class).putExtra("Bean", bean)).setup().get();
        File doc = new File(app.getCacheDir(), "周报.docx");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("本周完成接口联调".getBytes("UTF-8"));
        }
        Intent open = new Intent(app, FileManagementActivity.class).putExtra("group", bean).putExtra("type", "friend");
        FileManagementActivity files = Robolectric.buildActivity(FileManagementActivity.class, open).setup().get();
        files.onActivityResult(11, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        ChatRig.await("uploaded", files::isFinishing);
        Future<Packet.DataPacketListResponse> sent = Executors.newSingleThreadExecutor().submit(() -> peer.next(0));
        chat.onActivityResult(11, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        ChatRig.await("file sent", sent::isDone);
        Packet.DataPacket got = sent.get().list[0];
        assertEquals(8, got.subField.subType);
        String[] file = got.subField.fields[0].split("\\|");
        assertEquals("周报.docx", file[0]);
        assertEquals("本周完成接口联调", new String(ChatRig.files.file(file[2]), "UTF-8"));
    }

    /**
     * Home opens the system notices (RtxSysmsgActivity) from their session: a peer's group
     * invitation is listed there, and accepted from its page (Gp_AgreeApplysActivity).
     */
    @Test
    public void homeOpensTheSystemNotices() throws Exception {
        Peer peer = new Peer("13900000075");
        RtxActivity home = Robolectric.buildActivity(RtxActivity.class, new Intent(app, RtxActivity.class)
                .putExtra("name", "13800000074").putExtra("password", "123456")
                .putExtra("deviceId", "device-74").putExtra("token", "token-74")).setup().get();
        GpApplication gp = GpApplication.getInstance();
        ChatRig.awaitLoggedOn();
        String groupId = peer.request(30, 2, Peer.packet(30, 0, peer.id, "00001", "NEW", "", "N", "-1")).list[0].subField.fields[1];
        peer.request(30, 3, Peer.packet(30, 0, peer.id, "00001", groupId, gp.selfInfo.getId(), "IN"));
        ListView sessions = (ListView) home.findViewById(R.id.gp_conversation_list);
        AtomicReference<Integer> at = new AtomicReference<>();
        ChatRig.await("notices listed", () -> {
            shadowOf(sessions).populateItems();
            for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
                View row = sessions.getAdapter().getView(i, null, sessions);
                if (((TextView) row.findViewById(R.id.gp_conversation_msg)).getText().toString().contains("邀请您加入群聊")) {
                    at.set(i);
                }
            }
            return at.get() != null;
        });
        shadowOf(sessions).performItemClick(at.get());
        RtxSysmsgActivity notices = Robolectric.buildActivity(RtxSysmsgActivity.class,
                ChatDeptTest.started(app, RtxSysmsgActivity.class)).setup().get();
        // the invitation is listed (in a whole run it can come both pushed and in the log-on sync);
        // its row opens it (Gp_AgreeApplysActivity), where agreeing joins the group
        ListView list = (ListView) notices.findViewById(R.id.systemList);
        assertTrue(list.getAdapter().getCount() >= 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.relativeItem).performClick();
        Gp_AgreeApplysActivity invitation = Robolectric.buildActivity(Gp_AgreeApplysActivity.class,
                ChatDeptTest.started(app, Gp_AgreeApplysActivity.class)).setup().get();
        invitation.findViewById(R.id.gp_agree).performClick();
        TextView answered = (TextView) invitation.findViewById(R.id.gp_has_response_invitation);
        ChatRig.await("joined", () -> "已同意该要求".equals(answered.getText().toString()));
        assertTrue(GroupDao.getDBProxy(app).findGroup(gp.selfInfo.getId(), groupId) != null);
        assertEquals(groupId, ChatDeptTest.next(peer, 30).subField.fields[0]);
    }

    /** A second user on its own long link, speaking the module's protocol. */
    static class Peer {
        final DataOutputStream out;
        final DataInputStream in;
        final String id;

        Peer(String login) throws Exception {
            Socket socket = new Socket("127.0.0.1",
                    Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.gp_im_long_port)));
            socket.setSoTimeout(10000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            id = request(21, 1, packet(21, 0, "00000", "00001", login, "pw", "E", "d", "2", "V10", "")).list[0].subField.fields[1];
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
            return next(seq);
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
}
