package cn.velnonia.workgroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.ChatRig;
import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.ChatScreensTest.Peer;
import com.ixlavik.intelligenceportal.activity.file.OpenFileActivity;

import org.jsoup.Jsoup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Groups made from the contacts (discussion group, group card invitation, friend card, face to
 * face) and the work-notice session with its card, each opened with the intent its caller in the
 * module builds, against the IM replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupsTest {

    @Rule
    public final ExternalResource chat = ChatRig.session();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A contact of this user's, as the friend list keeps it. */
    private void contact(Peer peer, String name, String selfId) {
        UserInfo f = new UserInfo();
        f.setId(peer.id);
        f.setName(name);
        UserInfoDao.getDBProxy(app).save(f, selfId);
    }

    /**
     * The "+" menu's group chat (Gp_JoinChatRoomActivity): a stranger found by name and phone and
     * a contact ticked make a discussion group with this user, which opens and is told to both; its "pick a group" row
     * (CreateGroupActivity) lists the group, and a tap opens its chat.
     */
    @Test
    public void discussionGroupIsMadeAndListedWithTheGroups() throws Exception {
        GpApplication gp = ChatRig.logOn("13800000080");
        String selfId = gp.selfInfo.getId();
        Peer peer = new Peer("13900000081");
        contact(peer, "周一", selfId);
        Gp_JoinChatRoomActivity pick = Robolectric.buildActivity(Gp_JoinChatRoomActivity.class,
                new Intent(app, Gp_JoinChatRoomActivity.class)).setup().get();
        ListView contacts = (ListView) pick.findViewById(R.id.lv_group);
        // a stranger found by name and phone (row 4) is shown on its card (AddStrangerToJoinGroupActivity)
        // and added ticked
        Peer stranger = new Peer("13900000088");
        contacts.getAdapter().getView(4, null, contacts).findViewById(R.id.gp_searchfriend).performClick();
        Intent searching = ChatDeptTest.started(app, SearchFriendByPhoneActivity.class);
        SearchFriendByPhoneActivity search = Robolectric.buildActivity(SearchFriendByPhoneActivity.class, searching).setup().get();
        ((EditText) search.findViewById(R.id.et_name)).setText("13900000088");
        ((EditText) search.findViewById(R.id.et_num)).setText("13900000088");
        search.findViewById(R.id.bt_search).performClick();
        Intent carding = ChatDeptTest.started(app, AddStrangerToJoinGroupActivity.class);
        AddStrangerToJoinGroupActivity card = Robolectric.buildActivity(AddStrangerToJoinGroupActivity.class, carding).setup().get();
        card.findViewById(R.id.gp_stranger_add).performClick();
        shadowOf(search).receiveResult(carding, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(pick).receiveResult(searching, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // rows 0-4 are the search and the fixed entries, the stranger and the contacts follow
        assertEquals(7, contacts.getAdapter().getCount());
        shadowOf(contacts).performItemClick(contacts.getAdapter().getItem(5) == null
                || stranger.id.equals(((UserInfo) contacts.getAdapter().getItem(5)).getId()) ? 6 : 5);
        pick.findViewById(R.id.rightTv).performClick();
        Group made = (Group) ChatDeptTest.started(app, RtxGroupActivity.class).getSerializableExtra("Bean");
        assertEquals(made.getId(), ChatDeptTest.next(peer, 30).subField.fields[0]);
        assertEquals(made.getId(), ChatDeptTest.next(stranger, 30).subField.fields[0]);

        contacts.getAdapter().getView(2, null, contacts).findViewById(R.id.rl_selectgroup).performClick();
        CreateGroupActivity groups = Robolectric.buildActivity(CreateGroupActivity.class,
                ChatDeptTest.started(app, CreateGroupActivity.class)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(made.getId(), ((Group) ChatDeptTest.started(app, RtxGroupActivity.class).getSerializableExtra("Bean")).getId());
    }

    /**
     * The group card's "add" (CreatChatRoomActivity) invites a contact who is not yet a member; the
     * friend card's "new group" (CreateChatFromFriendCardActivity, the friend ticked already) makes
     * a group with the friend and another contact, and opens it.
     */
    @Test
    public void contactsAreInvitedFromTheGroupAndFriendCards() throws Exception {
        GpApplication gp = ChatRig.logOn("13800000082");
        String selfId = gp.selfInfo.getId();
        Peer member = new Peer("13900000083");
        Peer friend = new Peer("13900000084");
        contact(friend, "吴二", selfId);
        String groupId = member.request(30, 2, Peer.packet(30, 0, member.id, "00001", "NEW", selfId, "IN")).list[0].subField.fields[1];
        GroupDao groups = GroupDao.getDBProxy(app);
        ChatRig.await("group stored", () -> groups.findGroup(selfId, groupId) != null);

        CreatChatRoomActivity invite = Robolectric.buildActivity(CreatChatRoomActivity.class, new Intent(app, CreatChatRoomActivity.class)
                .putExtra("Group", groups.findGroup(selfId, groupId))
                .putStringArrayListExtra("Member", new java.util.ArrayList<>(Arrays.asList(selfId, member.id)))).setup().get();
        ListView candidates = (ListView) invite.findViewById(R.id.lv_group);
        // the member is left out: the friend is the one candidate, after the two search rows
        assertEquals(3, candidates.getAdapter().getCount());
        shadowOf(candidates).performItemClick(2);
        invite.findViewById(R.id.rightTv).performClick();
        Packet.DataPacket told = ChatDeptTest.next(friend, 30);
        assertEquals(groupId + "|" + friend.id + "|IN", String.join("|", Arrays.copyOf(told.subField.fields, 3)));
        ChatRig.await("invited", invite::isFinishing);

        UserInfo info = new UserInfo();
        info.setId(friend.id);
        info.setName("吴二");
        info.setSessionName(CommonUtil.MessageSessionName(8, selfId, friend.id));
        RtxFriendActivity details = Robolectric.buildActivity(RtxFriendActivity.class,
                new Intent(app, RtxFriendActivity.class).putExtra("userInfo", info)).setup().get();
        details.findViewById(R.id.iv_creategroup).performClick();
        CreateChatFromFriendCardActivity card = Robolectric.buildActivity(CreateChatFromFriendCardActivity.class,
                ChatDeptTest.started(app, CreateChatFromFriendCardActivity.class)).setup().get();
        ListView people = (ListView) card.findViewById(R.id.lv_group);
        for (int i = 2; i < people.getAdapter().getCount(); i++) {
            if (member.id.equals(((UserInfo) people.getAdapter().getItem(i)).getId())) {
                shadowOf(people).performItemClick(i);
            }
        }
        card.findViewById(R.id.rightTv).performClick();
        Group made = (Group) ChatDeptTest.started(app, RtxGroupActivity.class).getSerializableExtra("Bean");
        assertEquals(made.getId(), ChatDeptTest.next(member, 30).subField.fields[0]);
        assertEquals(made.getId(), ChatDeptTest.next(friend, 30).subField.fields[0]);
    }

    /**
     * Face to face (Gp_FaceToFace_CreGro, from the group chat maker's row): four digits typed at
     * the phone's place open the entry screen (Gp_ftf_enter), where a peer who typed the same
     * digits shows up; entering makes the group with both and opens its chat.
     */
    @Test
    public void faceToFaceGroupIsEnteredByItsDigits() throws Exception {
        GpApplication gp = ChatRig.logOn("13800000085");
        String selfId = gp.selfInfo.getId();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.04);
        here.setLongitude(118.78);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Gp_FaceToFace_CreGro digits = Robolectric.buildActivity(Gp_FaceToFace_CreGro.class,
                new Intent(app, Gp_FaceToFace_CreGro.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText code = (EditText) digits.findViewById(R.id.gp_ftf);
        for (char c : "5802".toCharArray()) {
            code.append(String.valueOf(c));
        }
        Intent enter = ChatDeptTest.started(app, Gp_ftf_enter.class);
        assertEquals("5802", enter.getStringExtra("number"));
        assertEquals(32.04, enter.getDoubleExtra("Latitude", 0), 1e-9);
        Gp_ftf_enter room = Robolectric.buildActivity(Gp_ftf_enter.class, enter).setup().get();
        Peer peer = new Peer("13900000086");
        peer.request(-96, 2, Peer.packet(-96, 0, peer.id, "00001", "S", "118.78", "32.04", "5802"));
        android.widget.GridView people = (android.widget.GridView) room.findViewById(R.id.my_gridview);
        ChatRig.await("peer shown", () -> people.getAdapter().getCount() == 2);

        room.findViewById(R.id.gp_FtF_joingroup).performClick();
        // the first to come is the owner, and confirms that the digits end with the group made,
        // once the server's answer has brought the dialog
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        ChatRig.await("confirm shown", () -> {
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (shown != null) {
                shown.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
            }
            return !ok.isEmpty();
        });
        ok.get(0).performClick();
        Group made = (Group) ChatDeptTest.started(app, RtxGroupActivity.class).getSerializableExtra("Bean");
        Packet.DataPacket told = ChatDeptTest.next(peer, -96);
        assertEquals("E", told.subField.fields[0]);
        assertEquals(made.getId(), told.subField.fields[4]);
    }

    /** The face-to-face digits screen (Gp_FaceToFace_CreGro), the phone's place known. */
    private Gp_FaceToFace_CreGro faceToFaceDigits() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.04);
        here.setLongitude(118.78);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Gp_FaceToFace_CreGro digits = Robolectric.buildActivity(Gp_FaceToFace_CreGro.class,
                new Intent(app, Gp_FaceToFace_CreGro.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return digits;
    }

    /** Face to face: four digits pasted at once open the entry screen as typed ones do. */
    @Test
    public void faceToFaceDigitsMayBePasted() throws Exception {
        ChatRig.logOn("13800000089");
        ((EditText) faceToFaceDigits().findViewById(R.id.gp_ftf)).setText("6913");
        assertEquals("6913", ChatDeptTest.started(app, Gp_ftf_enter.class).getStringExtra("number"));
    }

    /**
     * Face to face: the phone's back key on the entry screen (Gp_ftf_enter) leaves the room as its
     * back icon does, and a peer who typed the same digits is told.
     */
    @Test
    public void faceToFaceRoomIsLeftByTheBackKey() throws Exception {
        String selfId = ChatRig.logOn("13800000091").selfInfo.getId();
        EditText code = (EditText) faceToFaceDigits().findViewById(R.id.gp_ftf);
        for (char c : "7305".toCharArray()) {
            code.append(String.valueOf(c));
        }
        Gp_ftf_enter room = Robolectric.buildActivity(Gp_ftf_enter.class, ChatDeptTest.started(app, Gp_ftf_enter.class)).setup().get();
        android.widget.GridView people = (android.widget.GridView) room.findViewById(R.id.my_gridview);
        ChatRig.await("entered", () -> people.getAdapter().getCount() == 1);
        Peer peer = new Peer("13900000092");
        peer.request(-96, 2, Peer.packet(-96, 0, peer.id, "00001", "S", "118.78", "32.04", "7305"));
        ChatRig.await("peer shown", () -> people.getAdapter().getCount() == 2);

        room.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Packet.DataPacket told = ChatDeptTest.next(peer, -96);
        assertEquals("L", told.subField.fields[0]);
        assertEquals(selfId, told.subField.fields[4]);
        assertEquals(8, shadowOf(room).getResultCode());
    }

    /**
     * A work notice of the user's company: home lists its session, a tap opens the notice session
     * (RtxNoticeActivity) with the notice; its card (RtxNoticeCardActivity) shows the company's
     * work modules, a module opens its page for this user and company, and pinning the session
     * is kept by the server.
     */
    @Test
    public void workNoticeOpensAndItsCardOpensAModule() throws Exception {
        // the company's members are known before this user's first log on: the server numbers
        // users, so the account is made first and the company seeded with its id
        GpApplication gp = ChatRig.logOn("13800000087");
        String selfId = gp.selfInfo.getId();
        ChatRig.logOut();
        ChatRig.im.company("C9", "城建集团", Arrays.asList(new String[][] {
            {"0", "m1", "0", "1", "1", "考勤", "", "http://127.0.0.1/kq", "B0001", "0", "0"}}), selfId);
        RtxActivity home = Robolectric.buildActivity(RtxActivity.class, new Intent(app, RtxActivity.class)
                .putExtra("name", "13800000087").putExtra("password", "YOUR_PASSWORD")
                .putExtra("deviceId", "device-87").putExtra("token", "token-87")).setup().get();
        ChatRig.awaitLoggedOn();
        String session = "NC9|" + selfId;
        ChatRig.await("notice session", () -> gp.dbhelper.selectIsHave(selfId, session) > 0);
        ChatRig.im.workNotice("C9", selfId, "明天上午九点安全检查");
        ListView sessions = (ListView) home.findViewById(R.id.gp_conversation_list);
        AtomicReference<Integer> at = new AtomicReference<>();
        ChatRig.await("notice listed", () -> {
            shadowOf(sessions).populateItems();
            for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
                View row = sessions.getAdapter().getView(i, null, sessions);
                if (((TextView) row.findViewById(R.id.gp_conversation_msg)).getText().toString().contains("明天上午九点安全检查")) {
                    at.set(i);
                }
            }
            return at.get() != null;
        });
        shadowOf(sessions).performItemClick(at.get());
        RtxNoticeActivity notice = Robolectric.buildActivity(RtxNoticeActivity.class,
                ChatDeptTest.started(app, RtxNoticeActivity.class)).setup().get();
        ListView messages = (ListView) notice.findViewById(R.id.chat_list);
        ChatRig.await("notice shown", () -> messages.getAdapter().getCount() > 0);
        MessageInfo shown = (MessageInfo) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
        assertEquals("明天上午九点安全检查", shown.getMsg());

        notice.findViewById(R.id.rightIv).performClick();
        RtxNoticeCardActivity card = Robolectric.buildActivity(RtxNoticeCardActivity.class,
                ChatDeptTest.started(app, RtxNoticeCardActivity.class)).setup().get();
        android.widget.GridView grid = (android.widget.GridView) card.findViewById(R.id.gv_group_card);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        String page = ChatDeptTest.started(app, UrlWebViewActivity.class).getStringExtra("webview");
        assertTrue(page, page.startsWith("http://127.0.0.1/kq?user_id=" + selfId + "&company_id=C9"));

        card.findViewById(R.id.gp_firstChatSwitch).performClick();
        ChatRig.await("pinned", () -> gp.dbhelper.selectSession(selfId, session).getIsTop() == 1);
    }

    /**
     * A file another app opens with this one, the user signed in (OpenFileActivity →
     * GzqInterface.openFile), opens the cloud page (GroupCircleActivity, its page from the chat HTTP
     * replacement); the page's save button uploads it to the file server, the page is told the
     * stored file, and lists it with its open link, which opens that file.
     */
    @Test
    public void fileOpenedFromOutsideIsSavedToTheCloud() throws Exception {
        ChatRig.home("13800000003", "wf2024");
        File doc = new File(app.getFilesDir(), "合同.txt");
        byte[] text = "第一版合同".getBytes(StandardCharsets.UTF_8);
        Files.write(doc.toPath(), text);
        Robolectric.buildActivity(OpenFileActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(doc), "text/plain")).setup();
        GroupCircleActivity cloud = Robolectric.buildActivity(GroupCircleActivity.class,
                ChatDeptTest.started(app, GroupCircleActivity.class)).setup().get();
        // the X5 stand-in holds the system WebView that loads the page
        WebView web = (WebView) ((android.view.ViewGroup) cloud.findViewById(R.id.webview)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        assertEquals(1, Jsoup.connect(web.getUrl()).get().select("button[onclick=justTest.saveFile()]").size());
        cloud.saveFile();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        ChatRig.await("page told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:uploadFile("));

        org.jsoup.nodes.Element listed = Jsoup.connect(web.getUrl()).get().selectFirst("a:containsOwn(合同.txt)");
        cloud.openFile(listed.attr("data-open"));
        Intent open = ChatDeptTest.started(app, Gp_Open_File_Activity.class);
        assertEquals("合同.txt", open.getStringExtra("file_name"));
        assertArrayEquals(text, Jsoup.connect(open.getStringExtra("file_url")).ignoreContentType(true).execute().bodyAsBytes());
    }
}
