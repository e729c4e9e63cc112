/*
 * Shows the signed-in user's friends as an alphabetical, letter-indexed list and offers a live
 * search over groups and users that switches the screen between list mode and search mode.
 * onResume reloads the friends from the user DAO, sorts them with the pinyin comparator and
 * rebuilds the side bar letters. SortAdapter and the side bar both work out initials through
 * getfrist. Every change to the search box goes through filterData and search, which refill the
 * lists owned by the two search adapters. Taps on friends and groups work out a session name,
 * store it in the app's data helper, compare two stored sequence numbers and start the card or
 * group screen for a result.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.Gp_SearchSessionAdapter;
import cn.velnonia.custom.adapter.Gp_SearchUserAdapter;
import cn.velnonia.custom.adapter.MyListView;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通迅录
 *
 */
public class ContactsActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView backIcon;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private Button btAdd;
    private TextView tvCancel, tvNoresult, titleName;
    private EditText et1;
    private RelativeLayout llAdd;
    private ScrollView svRoot;
    /**
     * Distinct upper-case initials of the current friends, in the order they first appear in the
     * sorted list; rebuilt on every onResume and handed to the side bar.
     */
    private ArrayList<Character> indexLetters = new ArrayList<Character>();

    /**
     * 联系人列表
     */
    private List<UserInfo> userList;
    /**
     * Orders userList in onResume; the side bar letters and section lookups follow whatever order
     * it produces.
     */
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private ImageView iv;
    private SwipeHelper mSwipeHelper;

    private UserInfoDao userInfoDao;
    /**
     * The signed-in user taken from the application at creation; its id scopes every DAO query and
     * session name on this screen.
     */
    private UserInfo self;


    private SeqNumberDao seqNumberDao;

    private TextView tvHaveNoFriend;
    private GroupDao groupDao;

    /**
     * Runs on each return to the screen, so friends added or removed elsewhere show up without
     * recreating the activity.
     */
    @Override
    protected void onResume() {
        // Cleared first because the letters are appended again below; without this they would pile
        // up across resumes.
        indexLetters.clear();
        // Replaces the empty list made in onCreate; the adapter only sees the new list once
        // updateListView is called below.
        userList = userInfoDao.findFriend(self.getId());
        if (userList.size() == 0) {
            tvHaveNoFriend.setVisibility(View.VISIBLE);
        } else {
            tvHaveNoFriend.setVisibility(View.GONE);
        }
        for (int i = 0; i < userList.size(); i++) {
            Log.i("ContactsActivity", "name: headId:" + userList.get(i).getName() + " " + userList.get(i).getHeadID());
        }
        // A sort failure is printed and ignored, so the list then stays in the DAO's order.
        try {
            Collections.sort(userList, pinyinComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reapplies the current search text, so the search results and the list or search mode
        // stay in step with the box after a resume.
        filterData(et1.getText().toString());
        adapter.updateListView(userList);
        // Walks the sorted list and keeps each initial once. If getfrist throws or returns null,
        // the exception is caught here and that user adds no letter.
        for (int i = 0; i < userList.size(); i++) {
            try {
                char ch = getfrist(userList.get(i).getName()).toUpperCase().charAt(0);
                if (!indexLetters.contains(ch)) {
                    indexLetters.add(ch);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // The side bar gets the same list object, so it must not be changed later without another
        // invalidate.
        sideBar.setLetters(indexLetters);
        sideBar.invalidate();

        DisplayMetrics outMetrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics1);
        int heightPixels = outMetrics1.heightPixels;
        ViewGroup.LayoutParams lp = sideBar.getLayoutParams();
        // Side bar height grows with the number of letters, as a share of 24 slots within 80% of
        // the screen height. With a 1920 px screen and 12 letters: 1920 * 0.8 * (12 / 24) = 768
        // px. With no friends the height is 0.
        lp.height = (int) (heightPixels * 0.8 * (indexLetters.size() * 1.0 / 24));
        sideBar.setLayoutParams(lp);
        // Calls the base class only after the list and side bar have been rebuilt.
        super.onResume();
    }

    /**
     * Sets up the swipe helper, views, DAOs and adapters, then wires the two search result lists
     * and the header buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_creategroup);

        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        // findView registers the search box watcher, which calls filterData. filterData uses
        // group, userview, svRoot and the search lists, which are only assigned further down, so
        // no text change may arrive before onCreate ends.
        findView();
        addListener();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        seqNumberDao = SeqNumberDao.getInstance(this);
        groupDao = GroupDao.getDBProxy(mContext);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        self = GpApplication.getInstance().selfInfo;
        // Starts empty; onResume supplies the real friend list.
        userList = new ArrayList<UserInfo>();// 联系人列表
        // SortAdapter puts two fixed header rows before the friends, so list index i is shown at
        // adapter position i + 2.
        adapter = new SortAdapter(userList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(this);

        // Second pair of DAO fields, taken from the same getDBProxy calls as groupDao and
        // userInfoDao above; search uses these two.
        this.groupdao = GroupDao.getDBProxy(mContext);
        this.userDao = UserInfoDao.getDBProxy(mContext);
        
        this.group = (TextView) findViewById(R.id.textView1);
        this.userview = (TextView) findViewById(R.id.textView1111);

        this.gp_seafriend_list = (MyListView) findViewById(R.id.gp_seafriend_list);
        this.userList1 = new ArrayList<UserInfo>();
        
        
        // The adapter is given userList1 itself; search later clears and refills that same list
        // object, so it must never be replaced by a new one.
        this.useradapter = new Gp_SearchUserAdapter(this, this.userList1);
        this.gp_seafriend_list.setAdapter(this.useradapter);
        // Tapping a user found by search resets that user's unread and urgent counts and builds a
        // one-to-one (type 8) session name. It then opens the person card for result code 5 with
        // needzhuan set to "no".
        this.gp_seafriend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
            	Bean bean = ContactsActivity.this.useradapter.getItem(position);
                bean.setReceiveMsgNo(0);
                bean.setUrgencyMsgNo(0);
                bean.setSessionName(CommonUtil.MessageSessionName(8,
                        ContactsActivity.this.self.getId(), bean.getId()));
                // The session name is stored under the key "sessionName" in the app data helper
                // before the next screen starts.
                GpApplication.getInstance().dataHelper.putString("sessionName", bean.getSessionName());
                try {
                    Intent intent = new Intent(ContactsActivity.this, RtxPersonCardsActivity.class);
                    ContactsActivity.this.seqNumberDao.selectMax(ContactsActivity.this.self.getId(), bean.getSessionName());
                    intent.putExtra("info", bean);
                    intent.putExtra("needzhuan","no");
                    startActivityForResult(intent, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.gp_seagroup_list = (MyListView) findViewById(R.id.gp_seagroup_list);
        this.grouplist = new ArrayList<Group>();
        this.groupadapter = new Gp_SearchSessionAdapter(this, this.grouplist);
        this.gp_seagroup_list.setAdapter(this.groupadapter);
        // Tapping a group found by search opens the group screen for result code 5, after working
        // out the session name and the group id to pass on.
        this.gp_seagroup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
            	Bean bean = ContactsActivity.this.groupadapter.getItem(position);
                // Ids that already start with "G" are used as the session name as they are; other
                // ids go through the type 12 naming in CommonUtil. For example, "G42" stays "G42".
                String sessionName = bean.getId().startsWith("G") ? bean.getId() : CommonUtil.MessageSessionName(12, ContactsActivity.this.self.getId(), bean.getId());
                GpApplication.getInstance().dataHelper.putString("sessionName", sessionName);
                bean.setSessionName(sessionName);
                try {
                    Intent intent = new Intent(ContactsActivity.this, RtxGroupActivity.class);
                    String id_group = bean.getId();
                    // Takes everything after the first "G", so "G42" is passed on as "42". An id
                    // without "G" is kept unchanged.
                    if (id_group.startsWith("G")) {
                        id_group = id_group.substring(id_group.indexOf("G") + 1);
                    }
                    
                    bean.setId(id_group);
                    // seq is the highest stored number for this session from the sequence DAO;
                    // newseq3 is the newest one from the app's db helper.
                    int seq = ContactsActivity.this.seqNumberDao.selectMax(ContactsActivity.this.self.getId(), bean.getSessionName());
                    
                    int newseq3 = GpApplication.getInstance().dbhelper.selectNewSeq(ContactsActivity.this.self.getId(), bean.getSessionName());
                    String array[] = {bean.getSessionName(), seq + ""};
                    // When the two numbers match, a session-read task is sent and the screen
                    // starts with needzhuan "no" and no seq extra. Otherwise seq is passed on and
                    // no read task is sent.
                    if (seq == newseq3) {
                        MarsServiceProxy.send(new CMD_SessionRead_TaskWrapper(array[0]));
                        intent.putExtra("Bean", bean);
                        intent.putExtra("needzhuan", "no");
                        startActivityForResult(intent, 5);
                        return;
                    }
                    intent.putExtra("Bean", bean);
                    intent.putExtra("seq", seq);
                    startActivityForResult(intent, 5);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
        // Opens the phone search screen and passes the current search text as "name".
        this.rlSearchStranger = (RelativeLayout) findViewById(R.id.rl_searchfriend);
        this.rlSearchStranger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent(ContactsActivity.this, SearchFriendByPhoneActivity.class);
                intent.putExtra("name", ContactsActivity.this.et1.getText().toString());
                ContactsActivity.this.startActivity(intent);
            }
        });
        this.svRoot = (ScrollView) findViewById(R.id.sv_root);
        // Right-hand add icon, made visible here, that opens AddContactsActivity.
        this.iv = (ImageView) findViewById(R.id.rightIvadd);
        this.iv.setVisibility(View.VISIBLE);
        this.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            	Intent intent = new Intent(ContactsActivity.this, AddContactsActivity.class);
                ContactsActivity.this.startActivity(intent);
            }
        });
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    /**
     * Finds the search-mode views and wires their click, touch and text listeners. It also sizes
     * the search box and cancel button from the screen width.
     */
    private void findView() {
        tvHaveNoFriend = (TextView) findViewById(R.id.tv_havenogroup);
        tvHaveNoFriend.setText(getResources().getString(R.string.gp_havenofriend));
        llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        tvNoresult = (TextView) findViewById(R.id.tv_noresult);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("通讯录");
        // The side bar shows the touched letter in the dialog view and moves the list to the first
        // friend with that initial.
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // getPositionForSection returns an index into the friend list; adding 2 skips
                    // the two header rows. When no friend has the letter, -1 comes back and the
                    // list does not move.
                    sortListView.setSelection(position + 2);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.lv_group);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        sortListView.setLayoutParams(params);
        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        // Only onTextChanged acts: each change, including the one made by the cancel button, goes
        // straight into filterData.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入的内容过滤列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 根据分辨率来适配
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        ViewGroup.LayoutParams lp = et1.getLayoutParams();
        // Search box and cancel button share the full screen width, 0.8125 + 0.1875 = 1. On a 1080
        // px screen that gives 877 px and 202 px after truncation.
        lp.width = (int) (widthPixels * 0.8125);
        et1.setLayoutParams(lp);
        ViewGroup.LayoutParams lp1 = tvCancel.getLayoutParams();
        lp1.width = (int) (widthPixels * 0.1875);
        tvCancel.setLayoutParams(lp1);

    }

    private void addListener() {
        backIcon.setOnClickListener(this);
    }

    /**
     * Handles bt_add, tv_cancel and backIcon, which findView and addListener register with this
     * activity.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.bt_add:
                KeyBoardUtil.closeKeyboard(et1, this);
                llAdd.setVisibility(View.GONE);
                break;

            case R.id.tv_cancel:
                // Setting empty text fires the watcher, so filterData("") runs and hides the
                // search results before the panel is closed.
                et1.setText("");
                tvNoresult.setVisibility(View.GONE);
                KeyBoardUtil.closeKeyboard(et1, this);
                llAdd.setVisibility(View.GONE);
                break;
            // Closes the keyboard before finishing, so it does not stay open over the previous
            // screen.
            case R.id.backIcon:
                KeyBoardUtil.closeKeyboard(et1, this);
                ContactsActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps on the main friend list. The two header rows give null from getItem and are
     * skipped here; their own views carry separate click listeners.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        if (parent.getAdapter().getItem(position) != null) {
            Bean bean = (Bean) parent.getAdapter().getItem(position);
            bean.setReceiveMsgNo(0);
            bean.setUrgencyMsgNo(0);
            // A session name the bean already has is kept; only a null one is built as a type 8
            // name from the two user ids.
            if(bean.getSessionName() == null){
                bean.setSessionName(CommonUtil.MessageSessionName(8,
                        self.getId(), bean.getId()));
            }
            GpApplication.getInstance().dataHelper.putString("sessionName", bean.getSessionName());
            try {
                Intent intent = new Intent(ContactsActivity.this, RtxPersonCardsActivity.class);
                int seq = seqNumberDao.selectMax(self.getId(), bean.getSessionName());
                
                int newseq3 = GpApplication.getInstance().dbhelper.selectNewSeq(self.getId(), bean.getSessionName());
                String array[] = {bean.getSessionName(), newseq3 + ""};
                // A zero sequence number never counts as a match, so with both numbers at 0 the
                // card opens with seq = 0 and no read task.
                if (seq == newseq3 && seq != 0) {
                    MarsServiceProxy.send(new CMD_SessionRead_TaskWrapper(array[0]));
                    intent.putExtra("info", bean);
                    intent.putExtra("needzhuan","no");
                    startActivityForResult(intent, 5);
                    return;
                }
                // Mismatch path: no read task is sent and seq is passed so the card screen gets
                // the stored number.
                intent.putExtra("info", bean);
                intent.putExtra("seq", seq);
                startActivityForResult(intent, 5);
            } catch (Exception e3) {
                // If the lookups above throw, the card still opens: a session-read task is sent
                // for the bean's session name and needzhuan is set to "no".
                Intent intent = new Intent(ContactsActivity.this, RtxPersonCardsActivity.class);
                int seq = GpApplication.getInstance().dbhelper.findmaxseq(self.getId(), bean.getId(), 9);
                String array[] = {bean.getSessionName(), seq + ""};
                MarsServiceProxy.send(new CMD_SessionRead_TaskWrapper(array[0]));
                intent.putExtra("info", bean);
                intent.putExtra("needzhuan","no");
                startActivityForResult(intent, 5);
            }
        }

    }


    /**
     * No messages are handled on this screen.
     */
    @Override
    public void processMessage(Message msg) {

    }
    /**
     * 生成sessionName
     *
     * @param sessionType
     * @param sender
     * @param recver
     * @return
     */
    public static String MessageSessionName(byte sessionType, String sender, String recver) {
        // Builds a session name from a type and two ids; any type other than 8 or 12 gives null.
        // Both ids need at least one character, or substring throws
        // StringIndexOutOfBoundsException.
        String sessionName = null;
        // Type 8 puts a "P" receiver last, or moves a "P" sender last. Otherwise the two ids are
        // ordered so both sides get the same name. Examples: ("U1", "P5") gives "F2P_U1_P5"; ("B",
        // "A") gives "F2F_A_B".
        if (sessionType == 8) {
            if (recver.substring(0, 1).equals("P")) {
                sessionName = "F2P_" + sender + "_" + recver;
            } else if (sender.substring(0, 1).equals("P")) {
                sessionName = "F2P_" + recver + "_" + sender;
            } else if (sender.compareTo(recver) < 0) {
                sessionName = "F2F_" + sender + "_" + recver;
            } else {
                sessionName = "F2F_" + recver + "_" + sender;
            }
        } else if (sessionType == 12) {
            // Type 12 keeps receivers starting with D, Z, P or N as they are and puts "G" before
            // any other. For example, "D9" stays "D9" and "42" becomes "G42".
            if (recver.substring(0, 1).equals("D") || recver.substring(0, 1).equals("Z") ||
                    recver.substring(0, 1).equals("P") || recver.substring(0, 1).equals("N")) {
                sessionName = recver;
            } else {
                sessionName = "G" + recver;
            }
        }
        return sessionName;
    }

    /**
     * 返回联系人首字母
     *
     * @param str
     * @return
     * @throws Exception
     */
    public String getfrist(String str) throws Exception {
        // Only the first character of the name is converted to pinyin, so an empty name throws
        // here and callers catch it.
        CharacterParser chinese2spell = new CharacterParser();
        String pinyin = chinese2spell.getSelling(str.substring(0, 1));

        // A null or empty pinyin result gives null, which callers hit as a NullPointerException
        // when they call toUpperCase or charAt.
        String letter = pinyin == null || "".equals(pinyin) ? null : pinyin.substring(0, 1).toUpperCase();

        // Returns one upper-case letter A to Z, or "#" for anything else. For example, a pinyin
        // starting with "z" gives "Z" and one starting with "1" gives "#".
        return letter == null ? null : letter.matches("[A-Z]") ? letter.toUpperCase() : "#";
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
    	
    	// Both search result headings are hidden first; search shows them again only when it finds
    	// matches.
    	this.userview.setVisibility(View.GONE);
        this.group.setVisibility(View.GONE);
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();

        // Empty text returns to list mode: the scroll view and both result lists are hidden and
        // bt_add is shown.
        if (TextUtils.isEmpty(filterStr)) {
            tvNoresult.setVisibility(View.GONE);
            this.gp_seagroup_list.setVisibility(View.GONE);
            this.gp_seafriend_list.setVisibility(View.GONE);
            this.svRoot.setVisibility(View.GONE);
            this.btAdd.setVisibility(View.VISIBLE);

        } else {
            // The switch to search mode happens only on the change from list mode, when bt_add is
            // still visible. Later keystrokes just run the search again.
            if (btAdd.getVisibility() == View.VISIBLE) {
                btAdd.setVisibility(View.GONE);
                svRoot.setVisibility(View.VISIBLE);
            }
            search(filterStr);
        }
    }

    /**
     * Runs the group query and then the user query for the text. Each result either refills its
     * adapter's list and shows the heading and list, or clears the list and hides them.
     */
    private void search(String filterStr) {
        List<Group> list = new ArrayList<Group>();
        // The check keeps the DAO from being queried with empty text; the list then stays empty
        // and falls into the hide branch.
        if (!"".equals(filterStr)) {
            list = this.groupdao.findRecordByGroup(filterStr, this.self.getId());
        }
        if (list.size() == 0) {
            this.group.setVisibility(View.GONE);
            this.gp_seagroup_list.setVisibility(View.GONE);
            this.grouplist.clear();
        } else {
            this.group.setVisibility(View.VISIBLE);
            this.gp_seagroup_list.setVisibility(View.VISIBLE);
            // Cleared and refilled in place because groupadapter holds this exact list object.
            this.grouplist.clear();
            this.grouplist.addAll(list);
            this.groupadapter.notifyDataSetChanged();
        }
        
        // Same steps as the group block, using the user DAO, userList1 and useradapter.
        List<UserInfo> usrlist = new ArrayList<UserInfo>();
        if (!"".equals(filterStr)) {
            usrlist = this.userDao.findRecordByuser(filterStr, this.self.getId());
        }
        if(usrlist.size() == 0){
            this.userview.setVisibility(View.GONE);
            this.gp_seafriend_list.setVisibility(View.GONE);
            this.userList1.clear();
        } else {
            this.userview.setVisibility(View.VISIBLE);
            this.gp_seafriend_list.setVisibility(View.VISIBLE);
            this.userList1.clear();
            this.userList1.addAll(usrlist);
            this.useradapter.notifyDataSetChanged();
        }
    }

    /**
     * Feeds the main ListView: position 0 is the search header, position 1 is the create-group
     * row, and the friends follow from position 2. It also answers the section lookups used by the
     * side bar and by getView for initial headings.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<UserInfo> list = null;
        private int totalSize;
        LayoutInflater mInflater = LayoutInflater.from(ContactsActivity.this);

        /**
         * Keeps a reference to the caller's list, not a copy, so changes to that list show up on
         * the next notify.
         */
        public SortAdapter(List<UserInfo> list) {
            this.list = list;
            totalSize = list.size();
        }

        /**
         * Swaps in the list built by onResume and refreshes the ListView.
         */
        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Always counts the two header rows, even when there is no list, so a null list still
            // shows both headers.
            return list == null ? 2 : list.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Header positions give null, which onItemClick uses to skip them.
            if (position < 2) {
                return null;
            } else {
                return list.get(position - 2);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The first two rows are inflated again on each call and ignore convertView; only friend
         * rows reuse their view through ViewHolder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                convertView = mInflater.inflate(R.layout.gp_item_search, null);
                EditText search_context = (EditText) convertView.findViewById(R.id.gp_group_name_search);
                // Tapping the header's search box opens the search panel with et1 focused and the
                // keyboard up, but only when the panel is hidden.
                search_context.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // 点击搜索
                        if (ContactsActivity.this.llAdd.getVisibility() == View.GONE) {
                            ContactsActivity.this.svRoot.setVisibility(View.GONE);
                            ContactsActivity.this.llAdd.setVisibility(View.VISIBLE);
                            ContactsActivity.this.btAdd.setVisibility(View.VISIBLE);
                            ContactsActivity.this.gp_seagroup_list.setVisibility(View.GONE);
                            ContactsActivity.this.gp_seafriend_list.setVisibility(View.GONE);
                            ContactsActivity.this.et1.requestFocus();
                            KeyBoardUtil.openKeyboard(ContactsActivity.this.et1, ContactsActivity.this);
                        }
                    }
                });

            } else if (getItemViewType(position) == 1) {
                // The row's divider line is hidden, and tapping the row opens CreateGroupActivity.
                convertView = mInflater.inflate(R.layout.gp_item_mygroup, null);

                convertView.findViewById(R.id.line_myGroup).setVisibility(View.INVISIBLE);

                RelativeLayout myGroup = (RelativeLayout) convertView.findViewById(R.id.gp_joingroup);

                myGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // 创建群组
                        Intent intent = new Intent(ContactsActivity.this, CreateGroupActivity.class);
                        ContactsActivity.this.startActivity(intent);
                    }

                });

            } else if (getItemViewType(position) == 2) {
                // Turns the adapter position into a friend list index for all the lookups below.
                position -= 2;
                final ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.gp_item_contacts_listview,
                            null);
                    viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                    viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_contacts);
                    viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // A friend starts a letter heading when it is the first list entry whose initial
                // matches its own; later friends with the same initial hide the heading.
                int section = getSectionForPosition(position);
                // 如果当前位置等于该分组第一次出现的位置
                if (position == getPositionForSection(section)) {
                    viewHolder.tvLetter.setVisibility(View.VISIBLE);
                    try {
                        viewHolder.tvLetter.setText(getfrist(list.get(position).getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    viewHolder.tvLetter.setVisibility(View.GONE);
                }
                // The head id is passed to the image loader as the image URI, using the shared
                // head display options.
                String headUrl = list.get(position).getHeadID();
                ImageLoader.getInstance().displayImage(headUrl, viewHolder.ivHead, CommonUtil.Headoptions, null);
                viewHolder.tvName.setText(list.get(position).getName());
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Three view types match getViewTypeCount; they decide whether a recycled view may be
         * reused.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            }
            return 2;
        }

        @Override
        public Object[] getSections() {
            // No section objects are given, so the side bar supplies the letters itself.
            return null;
        }

        /**
         * Takes a friend list index and returns the initial's character code, for example 'A'
         * gives 65. It returns 0 when the initial cannot be worked out.
         */
        @Override
        public int getSectionForPosition(int position) {
            try {
                return getfrist(list.get(position).getName())
                        .charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Returns the index of the first friend whose initial matches the character code, or -1 if
         * none does. Friends whose initial throws are skipped.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < list.size(); i++) {
                String sortStr;
                try {
                    sortStr = getfrist(list.get(i).getName())
                            .toUpperCase();
                    char firstChar = sortStr.charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        /**
         * 提取英文的首字母，非英文字母用#代替。
         *
         * @param str
         * @return
         */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) { // 正则表达式，判断首字母是否是英文字母
                return sortStr;
            } else {
                return "#";
            }
        }

    }

    /**
     * Caches the head image, name and letter views of a friend row in the row's tag, so recycled
     * rows skip the findViewById calls.
     */
    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvLetter;

        private ViewHolder() {
        }
    }

    /**
     * Result lists of search mode, shown only when search finds matching groups or users.
     */
    private MyListView gp_seagroup_list;
    private MyListView gp_seafriend_list;
    
    /**
     * The backing lists of the two search adapters; search refills them in place.
     */
    private List<Group> grouplist;
    private List<UserInfo> userList1;

    private List<Bean> hisList;

    /**
     * Used only by search; they come from the same proxies as groupDao and userInfoDao.
     */
    private GroupDao groupdao;
    private UserInfoDao userDao;

    private Gp_SearchSessionAdapter groupadapter;
    private Gp_SearchUserAdapter useradapter;
    private TextView group;
    private TextView userview;


    /**
     * Opens the phone search screen; set up in onCreate.
     */
    private RelativeLayout rlSearchStranger;

}
