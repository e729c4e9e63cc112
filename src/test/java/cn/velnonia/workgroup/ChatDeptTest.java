package cn.velnonia.workgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.ChatRig;
import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.PullToRefreshLayout;
import cn.velnonia.custom.ui.SplitDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.tools.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The department card and chat, group membership from the older group screen and the add-friend
 * screen, and the two search screens, each opened with the intent its caller in the module builds,
 * against the IM and HTTP replacements.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDeptTest {

    @Rule
    public final ExternalResource chat = ChatRig.session();

    private final Application app = RuntimeEnvironment.getApplication();

    static GpApplication logOn(String login) throws InterruptedException {
        return ChatRig.logOn(login);
    }

    /** The peer's next push of this command, read beside the main looper the app answers on. */
    static Packet.DataPacket next(ChatScreensTest.Peer peer, int cmd) throws Exception {
        Future<Packet.DataPacket> pushed = Executors.newSingleThreadExecutor().submit(() -> {
            Packet.DataPacket got = peer.next(0).list[0];
            while (got.cmdCode != cmd) {
                got = peer.next(0).list[0];
            }
            return got;
        });
        ChatRig.await("push " + cmd, pushed::isDone);
        return pushed.get();
    }

    /** The next screen of this class the app starts (the app's own permission request aside). */
    private Intent started(Class<?> screen) throws InterruptedException {
        return started(app, screen);
    }

    static Intent started(Application app, Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        ChatRig.await(screen.getSimpleName() + " started", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The department card (as DepartmentAdapter opens it) starts the department chat with "send to
     * all": a text goes to the department's members, a member's answer shows in the chat and in the
     * card's history; its "members" lists the department's contacts (a department's id is "Z" and
     * its number, as the module's push handler and MemberActivity read it).
     */
    @Test
    public void departmentCardChatsWithTheDepartment() throws Exception {
        GpApplication gp = logOn("13800000031");
        ChatScreensTest.Peer peer = new ChatScreensTest.Peer("13900000032");
        ChatRig.im.department("Z7", "研发部", gp.selfInfo.getId(), peer.id);
        Department depart = new Department();
        depart.setId("Z7");
        depart.setName("研发部");
        DepartmentCardActivity card = Robolectric.buildActivity(DepartmentCardActivity.class,
                new Intent(app, DepartmentCardActivity.class).putExtra("Depart", depart)).setup().get();

        card.findViewById(R.id.sendAll).performClick();
        Intent chat = started(RtxDeptChatActivity.class);
        RtxDeptChatActivity screen = Robolectric.buildActivity(RtxDeptChatActivity.class, chat).setup().get();
        assertEquals("研发部", ((TextView) screen.findViewById(R.id.titleName)).getText().toString());
        ((EditText) screen.findViewById(R.id.chat_input)).setText("周五交周报");
        screen.findViewById(R.id.chat_send).performClick();
        Packet.DataPacket got = next(peer, 100);
        assertEquals(12, got.flow);
        assertEquals("Z7", got.targetId);
        assertEquals("周五交周报", got.subField.fields[0].trim());

        Packet.DataPacket answer = ChatScreensTest.Peer.packet(100, 12, peer.id, "Z7", "收到");
        answer.type = 32;
        answer.subField.name = "李四";
        assertEquals("S", peer.request(100, 2, answer).list[0].subField.fields[0]);
        ListView list = (ListView) screen.findViewById(R.id.chat_list);
        ChatRig.await("answer shown", () -> list.getAdapter().getCount() == 2);
        // the card's history (RtxHistoryActivity, department messages) holds both
        card.findViewById(R.id.chatNotes).performClick();
        RtxHistoryActivity history = Robolectric.buildActivity(RtxHistoryActivity.class, started(RtxHistoryActivity.class))
                .setup().get();
        ListView notes = (ListView) history.findViewById(R.id.chat_history_list);
        ChatRig.await("history", () -> notes.getAdapter().getCount() == 2);

        UserInfo member = new UserInfo();
        member.setId(peer.id);
        member.setName("李四");
        member.setDepartId("7");
        UserInfoDao.getDBProxy(app).save(member, gp.selfInfo.getId());
        card.findViewById(R.id.member).performClick();
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class, started(MemberActivity.class)).setup().get();
        ListView lv = (ListView) members.findViewById(R.id.lv_member);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("李四", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.head).performClick();
        assertEquals(peer.id, started(RtxPersonCardsActivity.class).getStringExtra("userId"));
    }

    /** The older group screen lets a member leave the group after confirming. */
    @Test
    public void groupMemberLeavesTheGroup() throws Exception {
        ChatScreensTest.Peer peer = new ChatScreensTest.Peer("13900000034");
        String selfId = logOn("13800000033").selfInfo.getId();
        String groupId = peer.request(30, 2, ChatScreensTest.Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "N", "-1"))
                .list[0].subField.fields[1];
        GroupDao groups = GroupDao.getDBProxy(app);
        ChatRig.await("group stored", () -> groups.findGroupMem(groupId, selfId).size() == 2);

        Rtx_GroupActivity screen = Robolectric.buildActivity(Rtx_GroupActivity.class,
                new Intent(app, Rtx_GroupActivity.class).putExtra("Bean", new Group(groupId))).setup().get();
        screen.findViewById(R.id.rightIv).performClick();
        SplitDialog menu = (SplitDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出群组", menu.menu_texts[0]);
        shadowOf(menu.list).performItemClick(0);
        confirm();
        Packet.DataPacket left = next(peer, 31);
        assertEquals(selfId, left.subField.fields[1]);
        ChatRig.await("screen closed", screen::isFinishing);
    }

    /**
     * The add-friend screen finds a person by name and, as Rtx_GroupActivity.OwnerMenuListener opens it
     * ("addGrouper"), adds them to the group; opened for friends, it sends a friend request.
     */
    @Test
    public void addFriendScreenAddsMembersAndAsksFriends() throws Exception {
        ChatScreensTest.Peer owner = new ChatScreensTest.Peer("13900000036");
        ChatScreensTest.Peer stranger = new ChatScreensTest.Peer("13900000037");
        String selfId = logOn("13800000035").selfInfo.getId();
        String groupId = owner.request(30, 2, ChatScreensTest.Peer.packet(30, 0, owner.id, "00001", "NEW", selfId, "N", "-1"))
                .list[0].subField.fields[1];

        Bundle b = new Bundle();
        b.putString("flagActivity", "addGrouper");
        b.putSerializable("group", new Group(groupId, "项目组", ""));
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(app, AddFriendActivity.class).putExtras(b)).setup().get();
        ListView found = search(add, "13900000037");
        found.getAdapter().getView(0, null, found).findViewById(R.id.add).performClick();
        confirm();
        Packet.DataPacket added = next(stranger, 30);
        assertEquals(groupId, added.subField.fields[0]);
        assertEquals(selfId, added.originId);

        AddFriendActivity friend = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(app, AddFriendActivity.class).putExtra("flagActivity", "addFriend")).setup().get();
        found = search(friend, "13900000037");
        found.getAdapter().getView(0, null, found).findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gp_add_friend_reason)).setText("我是同事");
        confirm();
        Packet.DataPacket asked = next(stranger, 25);
        assertEquals(selfId, asked.originId);
        assertTrue(asked.subField.fields[0].endsWith("我是同事"));
    }

    private ListView search(AddFriendActivity screen, String key) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_search)).setText(key);
        screen.findViewById(R.id.bt_search).performClick();
        ListView found = (ListView) screen.findViewById(R.id.lv_add_friend);
        ChatRig.await("found", () -> found.getAdapter().getCount() == 1);
        return found;
    }

    /** The search screen lists what the BOC search finds for the typed keyword, page by page. */
    @Test
    public void searchListsWhatTheKeywordFinds() throws Exception {
        logOn("13800000038");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_search)).setText("安全");
        ListView list = (ListView) screen.findViewById(R.id.lv_search);
        ChatRig.await("found", () -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.summary)).getText().toString().endsWith("关于开展年度安全生产检查的通知"));
        screen.onLoadMore((PullToRefreshLayout) screen.findViewById(R.id.refresh_view));
        ChatRig.await("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getCount());
    }

    /** The friend search finds stored friends by name as it is typed; the clear mark empties it. */
    @Test
    public void friendSearchFindsFriendsByName() throws Exception {
        GpApplication gp = logOn("13800000039");
        UserInfo friend = new UserInfo();
        friend.setId("39001");
        friend.setName("赵六");
        UserInfoDao.getDBProxy(app).save(friend, gp.selfInfo.getId());
        SearchFriendActivity screen = Robolectric.buildActivity(SearchFriendActivity.class,
                new Intent(app, SearchFriendActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("赵");
        ListView list = (ListView) screen.findViewById(R.id.lv_search);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_text).getVisibility());
        shadowOf(list).performItemClick(0);
        assertEquals("39001", started(RtxPersonCardsActivity.class).getStringExtra("userId"));
        screen.findViewById(R.id.clear_text).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.clear_text).getVisibility());
    }

    /**
     * A group found by its invite code (typed digit by digit into Gp_QryGpByKey) opens its info
     * screen; the join application (AdviseActivity, as that screen opens it) reaches the owner.
     */
    @Test
    public void groupFoundByInviteCodeTakesAJoinApplication() throws Exception {
        ChatScreensTest.Peer owner = new ChatScreensTest.Peer("13900000041");
        String[] made = owner.request(30, 2, ChatScreensTest.Peer.packet(30, 0, owner.id, "00001", "NEW", "", "N", "-1"))
                .list[0].subField.fields;
        String groupId = made[1];
        logOn("13800000040");
        Gp_QryGpByKey find = Robolectric.buildActivity(Gp_QryGpByKey.class, new Intent(app, Gp_QryGpByKey.class)).setup().get();
        EditText code = (EditText) find.findViewById(R.id.gp_qry);
        for (char c : made[6].toCharArray()) {
            code.append(String.valueOf(c));
        }
        Intent info = started(Gp_GroupInfometionsActivity.class);
        assertEquals(groupId, ((Group) info.getSerializableExtra("group")).getId());
        // the group's details list its owner under its managers (Gp_AdminUser)
        Gp_GroupInfometionsActivity details = Robolectric.buildActivity(Gp_GroupInfometionsActivity.class, info).setup().get();
        AtomicReference<Intent> admins = new AtomicReference<>();
        ChatRig.await("members read", () -> {
            details.findViewById(R.id.gp_group_owners).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && !((java.util.List<?>) next.getSerializableExtra("users")).isEmpty()) {
                admins.set(next);
            }
            return admins.get() != null;
        });
        Gp_AdminUser managers = Robolectric.buildActivity(Gp_AdminUser.class, admins.get()).setup().get();
        ListView owners = (ListView) managers.findViewById(R.id.admin_user_list);
        assertEquals(1, owners.getAdapter().getCount());
        assertEquals(owner.id, ((UserInfo) owners.getAdapter().getItem(0)).getId());

        AdviseActivity apply = Robolectric.buildActivity(AdviseActivity.class, new Intent(app, AdviseActivity.class)
                .putExtra("GUID", groupId).putExtra("AdviseType", "group")).setup().get();
        ((EditText) apply.findViewById(R.id.advise_content)).setText("请让我加入");
        apply.findViewById(R.id.rightTv).performClick();
        Packet.DataPacket asked = next(owner, 55);
        assertEquals(groupId, asked.subField.fields[0]);
        assertTrue(asked.subField.fields[1].endsWith("请让我加入"));
    }

    /** Adding a contact by name and phone (the contacts' "+", AddContactsActivity) opens the found person's card. */
    @Test
    public void strangerFoundByNameAndPhone() throws Exception {
        ChatScreensTest.Peer stranger = new ChatScreensTest.Peer("13900000043");
        logOn("13800000042");
        // as the contact list's "+" opens it (AddContactsActivity, the search by name and phone)
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, new Intent(app, ContactsActivity.class))
                .setup().get();
        contacts.findViewById(R.id.rightIvadd).performClick();
        SearchFriendByPhoneActivity screen = Robolectric.buildActivity(AddContactsActivity.class,
                started(AddContactsActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("13900000043");
        ((EditText) screen.findViewById(R.id.et_num)).setText("13900000043");
        screen.findViewById(R.id.bt_search).performClick();
        assertEquals(stranger.id, ((UserInfo) started(RtxPersonCardsActivity.class).getSerializableExtra("info")).getId());
    }

    /**
     * A group made from its name (CreateGroupNameActivity, then UploadGroupHeadActivity without a
     * head) opens as a group chat with this user as owner, whose card opens before anyone writes;
     * ModGroupActivity renames it, and the owner's menu in the older group screen dissolves it.
     */
    @Test
    public void ownerCreatesRenamesAndDissolvesAGroup() throws Exception {
        String selfId = logOn("13800000044").selfInfo.getId();
        CreateGroupNameActivity name = Robolectric.buildActivity(CreateGroupNameActivity.class,
                new Intent(app, CreateGroupNameActivity.class)).setup().get();
        ((EditText) name.findViewById(R.id.gp_name_set)).setText("周末球队");
        name.findViewById(R.id.rightTv).performClick();
        UploadGroupHeadActivity head = Robolectric.buildActivity(UploadGroupHeadActivity.class,
                started(UploadGroupHeadActivity.class)).setup().get();
        head.findViewById(R.id.rightTv).performClick();
        Intent opened = started(RtxGroupActivity.class);
        Group group = (Group) opened.getSerializableExtra("Bean");
        assertEquals("周末球队", group.getName());
        GroupDao groups = GroupDao.getDBProxy(app);
        assertEquals("2", groups.findGroupMem(group.getId(), selfId).get(0).getRole());
        // the server's word that the maker joined makes the group's session, which the card reads
        RtxGroupActivity chat = Robolectric.buildActivity(RtxGroupActivity.class, opened).setup().get();
        ChatRig.await("session made", () -> GpApplication.getInstance().dbhelper.selectIsHave(selfId, "G" + group.getId()) == 1);
        chat.findViewById(R.id.rightIv).performClick();
        RtxGroupCardActivity card = Robolectric.buildActivity(RtxGroupCardActivity.class,
                started(RtxGroupCardActivity.class)).setup().get();
        assertEquals("周末球队", ((TextView) card.findViewById(R.id.groupName)).getText().toString());

        ModGroupActivity mod = Robolectric.buildActivity(ModGroupActivity.class, new Intent(app, ModGroupActivity.class)
                .putExtra("GroupInfo", groups.findGroup(selfId, group.getId())).putExtra("ModG", "groupName")).setup().get();
        ((EditText) mod.findViewById(R.id.info)).setText("周日球队");
        mod.findViewById(R.id.rightTv).performClick();
        ChatRig.await("renamed", () -> "周日球队".equals(groups.findGroup(selfId, group.getId()).getName()));

        Rtx_GroupActivity screen = Robolectric.buildActivity(Rtx_GroupActivity.class,
                new Intent(app, Rtx_GroupActivity.class).putExtra("Bean", new Group(group.getId()))).setup().get();
        assertEquals("周日球队", ((TextView) screen.findViewById(R.id.titleName)).getText().toString());
        screen.findViewById(R.id.rightIv).performClick();
        SplitDialog menu = (SplitDialog) ShadowDialog.getLatestDialog();
        assertEquals("解散群组", menu.menu_texts[0]);
        shadowOf(menu.list).performItemClick(0);
        confirm();
        ChatRig.await("dissolved", () -> screen.isFinishing() && groups.findGroup(selfId, group.getId()) == null);
    }

    /** Pinning a 1:1 session in its details (RtxFriendActivity) goes to the server and pins the listed session. */
    @Test
    public void friendSessionIsPinnedFromItsDetails() throws Exception {
        GpApplication gp = logOn("13800000045");
        String selfId = gp.selfInfo.getId();
        ChatScreensTest.Peer peer = new ChatScreensTest.Peer("13900000046");
        Packet.DataPacket text = ChatScreensTest.Peer.packet(100, 8, peer.id, selfId, "在吗");
        text.type = 32;
        text.subField.name = "钱七";
        peer.request(100, 2, text);
        String session = CommonUtil.MessageSessionName(8, selfId, peer.id);
        ChatRig.await("session listed", () -> gp.dbhelper.getNearByTime(selfId).size() == 1);

        UserInfo friend = new UserInfo();
        friend.setId(peer.id);
        friend.setName("钱七");
        friend.setSessionName(session);
        RtxFriendActivity details = Robolectric.buildActivity(RtxFriendActivity.class,
                new Intent(app, RtxFriendActivity.class).putExtra("userInfo", friend)).setup().get();
        details.findViewById(R.id.gp_firstChatSwitch).performClick();
        ChatRig.await("pinned", () -> gp.dbhelper.getNearByTime(selfId).get(0).getIsTop() == 1);
    }

    /**
     * A department message the server refuses shows failed; once the department exists, its
     * failed mark resends it (RtxDeptChatActivity.ResendListener) under a new number and it reaches the members.
     */
    @Test
    public void failedDepartmentMessageIsResent() throws Exception {
        GpApplication gp = logOn("13800000047");
        ChatScreensTest.Peer peer = new ChatScreensTest.Peer("13900000048");
        Department depart = new Department();
        depart.setId("D9");
        depart.setName("财务部");
        RtxDeptChatActivity screen = Robolectric.buildActivity(RtxDeptChatActivity.class,
                new Intent(app, RtxDeptChatActivity.class).putExtra("Bean", depart)).setup().get();
        ((EditText) screen.findViewById(R.id.chat_input)).setText("报销单已交");
        screen.findViewById(R.id.chat_send).performClick();
        ListView list = (ListView) screen.findViewById(R.id.chat_list);
        ChatRig.await("shown failed", () -> list.getAdapter().getView(0, null, list).findViewById(R.id.gp_cc_failed)
                .getVisibility() == View.VISIBLE);

        ChatRig.im.department("D9", "财务部", gp.selfInfo.getId(), peer.id);
        list.getAdapter().getView(0, null, list).findViewById(R.id.gp_cc_failed).performClick();
        confirm();
        Packet.DataPacket got = next(peer, 100);
        assertEquals("D9", got.targetId);
        assertEquals("报销单已交", got.subField.fields[0].trim());
        // the first commit's resend (MarsSendProxy) adds the copy as it was, with no new send state
        ChatRig.await("resent listed", () -> list.getAdapter().getCount() == 2);
    }

    /** The contacts list shows the stored friends by pinyin; a tap opens the friend's card. */
    @Test
    public void contactsListFriendsByPinyin() throws Exception {
        String selfId = logOn("13800000049").selfInfo.getId();
        for (String[] f : new String[][]{{"49001", "张三"}, {"49002", "李四"}}) {
            UserInfo u = new UserInfo();
            u.setId(f[0]);
            u.setName(f[1]);
            UserInfoDao.getDBProxy(app).save(u, selfId);
        }
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, new Intent(app, ContactsActivity.class))
                .setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_group);
        int first = -1;
        int second = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserInfo) {
                if (first < 0) {
                    first = i;
                } else {
                    second = i;
                }
            }
        }
        assertEquals("李四", ((UserInfo) list.getAdapter().getItem(first)).getName());
        assertEquals("张三", ((UserInfo) list.getAdapter().getItem(second)).getName());
        shadowOf(list).performItemClick(first);
        assertEquals("49002", ((UserInfo) started(RtxPersonCardsActivity.class).getSerializableExtra("info")).getId());
    }

    /**
     * A group a peer made with this user is listed in "my groups" (MyGroupActivity); a tap opens
     * its chat, the group's session, with the message written before and the one that comes.
     */
    @Test
    public void myGroupsListAndOpenAGroup() throws Exception {
        ChatScreensTest.Peer peer = new ChatScreensTest.Peer("13900000051");
        String selfId = logOn("13800000050").selfInfo.getId();
        String groupId = peer.request(30, 2, ChatScreensTest.Peer.packet(30, 0, peer.id, "00001", "NEW", selfId, "N", "-1"))
                .list[0].subField.fields[1];
        GroupDao groups = GroupDao.getDBProxy(app);
        ChatRig.await("group stored", () -> groups.findGroup(selfId, groupId) != null);
        toGroup(peer, groupId, 3, "周五聚餐");
        MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class, new Intent(app, MyGroupActivity.class)).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.country_lvcountry);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Group && groupId.equals(((Group) item).getId())) {
                at = i;
            }
        }
        shadowOf(list).performItemClick(at);
        Intent opened = started(RtxGroupActivity.class);
        assertEquals(groupId, ((Group) opened.getSerializableExtra("Bean")).getId());
        RtxGroupActivity chat = Robolectric.buildActivity(RtxGroupActivity.class, opened).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        ChatRig.await("history shown", () -> shows(messages, "周五聚餐"));
        toGroup(peer, groupId, 4, "六点集合");
        ChatRig.await("message shown", () -> shows(messages, "六点集合"));
    }

    /** The peer writes this text into the group. */
    private static void toGroup(ChatScreensTest.Peer peer, String groupId, int seq, String text) throws Exception {
        Packet.DataPacket p = ChatScreensTest.Peer.packet(100, 12, peer.id, groupId, text);
        p.type = 32;
        p.subField.name = "周六";
        assertEquals("S", peer.request(100, seq, p).list[0].subField.fields[0]);
    }

    private static boolean shows(ListView chat, String text) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            if (text.equals(((cn.velnonia.data.trans.MessageInfo) chat.getAdapter().getItem(i)).getMsg())) {
                return true;
            }
        }
        return false;
    }
}
