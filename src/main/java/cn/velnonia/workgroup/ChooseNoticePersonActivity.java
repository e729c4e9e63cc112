/*
 * Lets the user pick which members of a group get a reminder for a group notice, and returns their
 * ids to the calling screen. onCreate loads the group's active members, sorts them with
 * PinyinComparator and pre-checks any ids passed in "memberIdsAdded". The checked flag on each
 * UserInfo in userList is the one shared selection state. The main list, search results,
 * select-all box and avatar strip all read or write it. Each time SortAdapter.getCount runs, it
 * syncs the avatar strip and the done button from those flags. Done returns checked, enabled ids
 * with RESULT_OK. Back returns result code 1 with shouldRefresh.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyJoinGroupSearchAdapter;
import cn.velnonia.custom.ui.HorizontalListView;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//群公告-选择提醒人
public class ChooseNoticePersonActivity extends RtxBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Button btAdd;
    private RelativeLayout llAdd;
    private TextView tvCancel;
    private TextView tvNoresult;
    private ImageView backIcon;
    private CharacterParser characterParser;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private MyHsAdapter hsAdapter;
    private ListView sortListView;
    private EditText et1;
    private ListView lvSearched;
    private MyJoinGroupSearchAdapter mySearchedAdapter;
    private GroupPinyinComparator pinyinComparator;
    private List<UserInfo> userList;
    private CheckBox checkAll;
    /**
     * Distinct initial letters in the order they first appear in the sorted userList; rebuilt in
     * onResume and handed to the SideBar.
     */
    private ArrayList<Character> sectionLetters = new ArrayList<Character>();
    private HorizontalListView hsListView;
    private TextView rightTv;
    private TextView titleName;
    private GroupDao groupDao;
    private String roomId;
    private UserInfoDao userInfoDao;
    private String groupId;
    private WebRtcDao webrtcdao;
    private MyProgressDialog progressDialog;
    private SeqNumberDao seqNumberDao;
    /**
     * Number of checked members, recounted from scratch on every SortAdapter.getCount call; it
     * drives the done button's label and clickability.
     */
    private int num = 0;
    private UserInfo self;
    private List<UserInfo> infos = new ArrayList<UserInfo>();
    public Handler mHandler = new Handler();        // 获取主线程的handler，需要在UI线程中创建
    private boolean startFromWebRtcChatActivity = false;
    /**
     * Reused buffer for the result: cleared and refilled each time the done button is tapped.
     */
    private ArrayList<String> memberIds = new ArrayList<String>();
    /**
     * Set to true when message 1311 arrives; sent back to the caller only through the back icon.
     */
    private boolean shouldRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_choose_notice_person);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        groupDao = GroupDao.getDBProxy(mContext);
        webrtcdao = WebRtcDao.getDBProxy(mContext);
        self = GpApplication.getInstance().selfInfo;
        progressDialog = new MyProgressDialog(this);
        characterParser = CharacterParser.getInstance();
        initViews();
        groupId = getIntent().getStringExtra("groupId");
        // self must already be set on GpApplication, because its getId is called here unguarded.
        userList = GroupDao.getDBProxy(mContext).findGroupMemActive(groupId, self.getId());

        // Sorting is skipped for zero or one member; an exception from the comparator is logged
        // and the list is shown in its stored order.
        try {
            if (userList.size() > 1) {
                Collections.sort(userList, new PinyinComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter holds the same list object as userList, so flag changes made on userList
        // appear once the adapter is notified.
        adapter = new SortAdapter(userList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(this);

        // Every member is first reset to unchecked and enabled, then checked if its id is in the
        // passed list. Example: 5 members and 2 matching ids give 2 checked rows and leave
        // select-all off. Passed ids that match no member are ignored. The local memberIds hides
        // the field of the same name.
        if (getIntent().getStringArrayListExtra("memberIdsAdded") != null && getIntent().getStringArrayListExtra("memberIdsAdded").size() > 0) {
            ArrayList<String> memberIds = getIntent().getStringArrayListExtra("memberIdsAdded");
            int matched = 0;
            for (int i = 0; i < userList.size(); i++) {
                userList.get(i).setChecked(false);
                userList.get(i).setCheckBoxEnable(true);
                UserInfo userInfo = userList.get(i);
                for (String memberId : memberIds) {
                    if (userInfo.getId().equals(memberId)) {
                        userList.get(i).setChecked(true);
                        matched++;
                        break;
                    }
                }
            }
            // Select-all is decided by comparing how many members matched a passed id with the
            // member count.
            if (matched > 0 && matched == userList.size()) {
                checkAll.setChecked(true);
            }
        }
    }

    /**
     * Finds and wires every view. hsAdapter and checkAll are both set here, before onCreate
     * creates SortAdapter, because SortAdapter.getCount calls hsAdapter.UpdateItem, and that
     * method reads checkAll.
     */
    @SuppressLint("DefaultLocale")
    private void initViews() {
        hsListView = (HorizontalListView) findViewById(R.id.hs_head);
        hsListView.setVisibility(View.VISIBLE);
        // Tapping an avatar in the strip unchecks the matching member in userList and removes it
        // from the strip. It then refreshes the main list, stopping at the first id match. Entries
        // whose checkbox is disabled are left alone.
        hsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                Tracker.onItemClick(arg0, arg1, index, arg3);
                String position = String.valueOf(index);
                if (hsAdapter.getItem(index) != null) {
                    UserInfo userInfo = (UserInfo) hsAdapter.getItem(index);
                    if (userInfo.isCheckBoxEnable()) {
                        for (int i = 0; i < userList.size(); i++) {
                            UserInfo finoUm = userList.get(i);
                            if (finoUm.getId().equals(userInfo.getId())) {
                                userList.get(i).setChecked(false);
                                hsAdapter.UpdateItem(userList.get(i));
                                adapter.updateList(userList);
                                return;
                            }
                        }
                    }
                }
            }
        });
        hsAdapter = new MyHsAdapter();
        hsListView.setAdapter(hsAdapter);

        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setOnClickListener(this);
        rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
        rightTv.setText("完成");
        rightTv.setClickable(false);
        llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        lvSearched = (ListView) findViewById(R.id.lv_searched);
        // A search hit is toggled inside the search adapter, and its resulting state is copied to
        // every userList entry with the same id. The keyboard and overlay are then closed, and the
        // main list is refreshed; that refresh resyncs the strip and the done label.
        lvSearched.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                Tracker.onItemClick(arg0, arg1, index, arg3);
                if (mySearchedAdapter.getItem(index) != null) {
                    UserInfo userInfo = (UserInfo) mySearchedAdapter.getItem(index);
                    if (userInfo.isCheckBoxEnable()) {
                        mySearchedAdapter.setCheckBox(index);
                        for (int j = 0; j < userList.size(); j++) {
                            UserInfo finoUm = userList.get(j);
                            if (finoUm.getId().equals(userInfo.getId())) {
                                userList.get(j).setChecked(userInfo.isChecked());
                            }
                        }
                        KeyBoardUtil.closeKeyboard(et1, ChooseNoticePersonActivity.this);
                        llAdd.setVisibility(View.GONE);
                        adapter.updateList(userList);
                    }
                }
            }
        });
        // Starts with no data; filterData fills it as the user types.
        mySearchedAdapter = new MyJoinGroupSearchAdapter(this, null);
        mySearchedAdapter.setWebRtcAdapter(true);
        lvSearched.setAdapter(mySearchedAdapter);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        tvNoresult = (TextView) findViewById(R.id.tv_noresult);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("选择人员");

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no member starts with that letter, so nothing scrolls; +1 skips the
                // search header at row 0. Example: a letter first found at userList index 3
                // selects list row 4.
                if (position != -1) {
                    sortListView.setSelection(position + 1);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.lv_group);
        // 根据输入框输入值的改变来过滤搜索
        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        // Every text change reruns filterData with the whole current text.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 设置搜索框的大小
        DisplayMetrics dm = new DisplayMetrics();
        // The two ratios add up to 1, so the search box and cancel text share the full screen
        // width. Example: 1080 px gives 877 px and 202 px.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ViewGroup.LayoutParams et1Params = et1.getLayoutParams();
        et1Params.width = (int) (width * 0.8125);
        et1.setLayoutParams(et1Params);
        ViewGroup.LayoutParams cancelParams = tvCancel.getLayoutParams();
        cancelParams.width = (int) (width * 0.1875);
        tvCancel.setLayoutParams(cancelParams);
        checkAll = (CheckBox) findViewById(R.id.checkAll);
        // Sets every member's flag to the box's new state, disabled members included. updateList
        // then triggers getCount, which adds each member to the strip or removes it.
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (checkAll.isChecked()) {
                    for (int i = 0; i < userList.size(); i++) {
                        userList.get(i).setChecked(true);
                    }
                    adapter.updateList(userList);
                } else {
                    for (int i = 0; i < userList.size(); i++) {
                        userList.get(i).setChecked(false);
                    }
                    adapter.updateList(userList);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Dispatches on the clicked view's id; the first matching branch wins.
        int id = v.getId();
        //页面左上角返回按钮
        if (id == R.id.backIcon) {
            // Back reports result code 1 rather than RESULT_OK, carrying only shouldRefresh, so
            // the caller receives no selection.
            Intent intent = new Intent();
            intent.putExtra("shouldRefresh", shouldRefresh);
            setResult(1, intent);
            finish();
        }
        //完成按钮
        else if (id == R.id.rightTv) {
            // Only members that are both checked and enabled are returned, in userList (pinyin)
            // order. The button is clickable only while getCount has counted at least one checked
            // member.
            memberIds.clear();
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).isChecked() && userList.get(i).isCheckBoxEnable()) {
                    memberIds.add(userList.get(i).getId());
                }
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("memberIds", memberIds);
            setResult(RESULT_OK, intent);
            finish();
        }
        //添加人员
        else if (id == R.id.bt_add) {
            // Only closes the keyboard and overlay; selections made in search are already stored
            // in userList.
            KeyBoardUtil.closeKeyboard(et1, ChooseNoticePersonActivity.this);
            llAdd.setVisibility(View.GONE);
        }
        //取消按钮
        else if (id == R.id.tv_cancel) {
            // Clearing the text fires the watcher, so filterData("") also hides the results and
            // shows btAdd again.
            et1.setText("");
            tvNoresult.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyboard(et1, ChooseNoticePersonActivity.this);
            llAdd.setVisibility(View.GONE);
        }
        //页面左上角返回按钮
        else if (id == R.id.backIcon) {
            KeyBoardUtil.closeKeyboard(et1, ChooseNoticePersonActivity.this);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Row 0 is the search header, whose item is null, so taps on it fall through here.
        // setCheckBox flips the shared UserInfo and notifies the adapter, so getCount resyncs the
        // strip and done label. The loop then copies the flag to the first entry with the same id.
        Tracker.onItemClick(parent, view, index, id);
        if (adapter.getItem(index) != null) {
            UserInfo userInfo = (UserInfo) adapter.getItem(index);
            if (userInfo.isCheckBoxEnable()) {
                adapter.setCheckBox(index);
                for (int j = 0; j < userList.size(); j++) {
                    UserInfo finoUm = userList.get(j);
                    if (finoUm.getId().equals(userInfo.getId())) {
                        userList.get(j).setChecked(userInfo.isChecked());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes the spelling of the name's first character from CharacterParser and returns its first
     * letter uppercased. Letters A–Z come back as is and anything else as "#"; a null or empty
     * spelling gives null. Example: a spelling "zhang" gives "Z", "1" gives "#". An empty name
     * makes substring throw, which callers catch.
     */
    public String getfrist(String str) throws Exception {
        CharacterParser characte = new CharacterParser();
        String temp = characte.getSelling(str.substring(0, 1));
        if (temp != null && !"".equals(temp)) {
            String ss = temp.substring(0, 1).toUpperCase();
            if (ss.matches("[A-Z]")) {
                return ss.toUpperCase();
            } else {
                return "#";
            }
        }
        return null;
    }

    /**
     * An empty query hides results and the no-result label, shows btAdd and clears the search
     * adapter. Otherwise a member matches if its name contains the text, or its full spelling
     * starts with it, case-sensitively. Example: spelling "lisi" matches "li" but not "si", unless
     * the name itself contains "si".
     */
    private void filterData(String filterStr) {
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            tvNoresult.setVisibility(View.GONE);
            lvSearched.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
            mySearchedAdapter.updateListView(null);
            return;
        } else {
            // Only the first non-empty keystroke swaps btAdd for the result list; later keystrokes
            // find btAdd already gone.
            if (btAdd.getVisibility() == View.VISIBLE) {
                btAdd.setVisibility(View.GONE);
                lvSearched.setVisibility(View.VISIBLE);
            }
            filterDateList.clear();
            List<UserInfo> list = userList;
            for (UserInfo person : list) {
                String persona = person.getName();
                if ((persona.indexOf(filterStr.toString()) != -1)
                        || characterParser.getSelling(persona).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(person);
                }
            }

            try {
                Collections.sort(filterDateList, new PinyinComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty match list shows the no-result label; results are pushed to the adapter in
        // either case.
        if (filterDateList.size() == 0) {
            tvNoresult.setVisibility(View.VISIBLE);
        } else {
            tvNoresult.setVisibility(View.GONE);
        }
        mySearchedAdapter.updateListView(filterDateList);
    }

    @Override
    public void processMessage(Message msg) {
        // Of the codes listed, only 1311 changes state; the rest are accepted and ignored.
        switch (msg.what) {

            case 1311:
                // 返回时通知上一页刷新
                shouldRefresh = true;
                break;
            case 1300:
                break;
            case 1301:
                break;
            case 1305:
                break;
            case 1306:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume. A member whose letter cannot be derived (exception or null from
        // getfrist) is logged and skipped rather than stopping the loop.
        sectionLetters.clear();
        String letter = null;
        for (int i = 0; i < userList.size(); i++) {
            try {
                letter = getfrist(userList.get(i).getName());
                letter = letter.toUpperCase();
                char ch = letter.charAt(0);
                if (!sectionLetters.contains(ch)) {
                    sectionLetters.add(ch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sideBar.setLetters(sectionLetters);
        sideBar.invalidate();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        ViewGroup.LayoutParams sideParams = sideBar.getLayoutParams();
        // Height is 0.8 of the screen times letters/24. Example: a 2000 px screen with 12 letters
        // gives 800 px.
        sideParams.height = (int) (height * 0.8 * ((sectionLetters.size() * 1.0) / 24)); // 总是占0.8
        sideBar.setLayoutParams(sideParams);
        super.onResume();
    }

    /**
     * Row 0 is a search-box header; row p (p ≥ 1) shows list element p−1.
     */
    public class SortAdapter extends BaseAdapter {
        private List<UserInfo> list;
        LayoutInflater mInflater = LayoutInflater
                .from(ChooseNoticePersonActivity.this);

        public SortAdapter(List<UserInfo> persons) {
            this.list = persons;
        }

        @Override
        public int getCount() {
            // With no list only the header row exists.
            if (list == null) {
                return 1;
            } else {
                // Besides counting, each call pushes every member through hsAdapter.UpdateItem and
                // recounts checked ones. So every notifyDataSetChanged also resyncs the avatar
                // strip, select-all and the done button. Example: 3 checked members give a dark,
                // clickable "完成(3)".
                num = 0;
                for (int i = 0; i < list.size(); i++) {
                    hsAdapter.UpdateItem(list.get(i));
                    if (list.get(i).isChecked()) {
                        num = num + 1;
                    }
                }
                if (num == 0) {
                    rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
                    rightTv.setText("完成");
                    rightTv.setClickable(false);
                } else {
                    rightTv.setTextColor(getResources().getColor(R.color.gp_color_hei));
                    rightTv.setText("完成(" + String.valueOf(num) + ")");
                    rightTv.setClickable(true);
                }
                // One extra row for the search header.
                return list.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Callers test for null to recognise the header row.
            if (position == 0) {
                return null;
            } else {
                return list.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep the header view from being recycled into member rows and the
            // reverse.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public void updateList(List<UserInfo> persons) {
            this.list = persons;
            notifyDataSetChanged();
        }

        /**
         * index is a list row position, so it is shifted by one past the header before toggling.
         */
        public void setCheckBox(int index) {

            if (list.get(index - 1).isChecked()) {
                list.get(index - 1).setChecked(false);
            } else {
                list.get(index - 1).setChecked(true);
            }
            notifyDataSetChanged();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header is inflated anew on each call. Tapping its search box opens the overlay
            // and focuses the activity's et1, which the local et1 here hides, then shows the
            // keyboard.
            if (getItemViewType(position) == 0) {
                convertView = mInflater.inflate(R.layout.gp_item_search, null);
                EditText et1 = (EditText) convertView
                        .findViewById(R.id.gp_group_name_search);
                et1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (llAdd.getVisibility() == View.GONE) {
                            llAdd.setVisibility(View.VISIBLE);
                            btAdd.setVisibility(View.VISIBLE);
                            lvSearched.setVisibility(View.GONE);
                            ChooseNoticePersonActivity.this.et1.requestFocus();
                            KeyBoardUtil.openKeyboard(ChooseNoticePersonActivity.this.et1, ChooseNoticePersonActivity.this);
                        }
                    }
                });
            } else if (getItemViewType(position) == 1) {
                ViewHolder holder = null;
                // Child views are looked up once per inflated row and kept in the tag for recycled
                // rows.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.gp_item_gv_select_web_rtc_member, null);
                    holder.ivHead = (ImageView) convertView
                            .findViewById(R.id.iv_avatar);
                    holder.tvName = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    holder.tvCome = (TextView) convertView.findViewById(R.id.tv_come);
                    holder.tvLetter = (TextView) convertView.findViewById(R.id.header);
                    holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.tvCome.setVisibility(View.GONE);
                    holder.ck.setVisibility(View.VISIBLE);
                    // The checkbox ignores taps so that toggling goes only through onItemClick on
                    // the row.
                    holder.ck.setClickable(false);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Members whose checkbox is disabled get a separate drawable.
                if (list.get(position - 1).isCheckBoxEnable()) {
                    holder.ck.setButtonDrawable(R.drawable.gp_checkbox);
                } else {
                    holder.ck.setButtonDrawable(R.drawable.gp_checkbox_self);
                }
                //根据position获取分类的首字母的Char ascii值
                int section = getSectionForPosition(position - 1);
                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position - 1 == getPositionForSection(section)) {
                    // Only the first row of each letter group shows the letter. Example: two
                    // consecutive "Z" members show "Z" above the first only.
                    holder.tvLetter.setVisibility(View.VISIBLE);
                    try {
                        holder.tvLetter.setText(getfrist(list.get(position - 1)
                                .getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.tvLetter.setVisibility(View.GONE);
                }
                if (list.get(position - 1).isChecked()) {
                    holder.ck.setChecked(true);
                } else {
                    holder.ck.setChecked(false);
                }
                // Avatar loaded from the member's headID with the shared display options.
                ImageLoader.getInstance().displayImage(list.get(position - 1).getHeadID(),
                        holder.ivHead, CommonUtil.UserInfooptions);
                holder.tvName.setText(list.get(position - 1).getName());
            }
            return convertView;
        }

        /**
         * Returns the character code of the member's letter, e.g. 90 for "Z", or 0 if the letter
         * cannot be derived.
         */
        public int getSectionForPosition(int position) {
            String firstChar = null;
            int section = 0;
            try {
                firstChar = getfrist(list.get(position).getName());
                section = firstChar.charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return section;
        }

        /**
         * Linear scan for the first member whose letter's code equals section; -1 if none. The
         * side bar and getView both rely on this first-occurrence index.
         */
        public int getPositionForSection(int section) {
            for (int i = 0, size = list.size(); i < size; i++) {
                String firstChar;
                try {
                    firstChar = getfrist(list.get(i).getName()).toUpperCase();
                    char firstCharacter = firstChar.charAt(0);
                    if (firstCharacter == section) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        /**
         * Uppercases the first character of the trimmed string and returns it if A–Z, otherwise
         * "#"; throws on an empty string.
         */
        @SuppressLint("DefaultLocale")
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }
    }

    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvLetter;
        TextView tvCome;
        CheckBox ck;
    }

    /**
     * Holds checked members in the order they were checked; membership is tested with
     * List.contains, i.e. UserInfo.equals.
     */
    class MyHsAdapter extends BaseAdapter {
        private List<UserInfo> list = new ArrayList<UserInfo>();

        public MyHsAdapter() {
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A checked member absent from the strip is appended; if the strip then holds as many
         * members as userList, select-all is ticked. An unchecked member present is removed and
         * select-all is cleared. Members already in the right state cause no change.
         */
        public void UpdateItem(UserInfo userInfo) {
            if (userInfo.isChecked()) {
                if (!list.contains(userInfo)) {
                    list.add(userInfo);
                    if (list.size() == userList.size()
                            && !checkAll.isChecked()) {
                        checkAll.setChecked(true);
                    }
                    notifyDataSetChanged();
                    // 让后面加入的自动跳到最后一条
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so that it runs after the strip has processed
                            // notifyDataSetChanged; list.size() − 1 is the member just appended.
                            hsListView.setSelection(list.size() - 1);
                        }
                    });
                }
            } else {
                if (list.contains(userInfo)) {
                    list.remove(userInfo);
                    if (checkAll.isChecked()) {
                        checkAll.setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * One avatar per selected member, with views reused through HsViewHolder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HsViewHolder holder = null;
            if (convertView == null) {
                holder = new HsViewHolder();
                convertView = LayoutInflater.from(ChooseNoticePersonActivity.this).inflate(R.layout.gp_item_hsimage, null);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                convertView.setTag(holder);
            } else {
                holder = (HsViewHolder) convertView.getTag();
            }
            //使用ImageLoader加载头像
            ImageLoader.getInstance().displayImage(list.get(position).getHeadID(),
                    holder.ivHead, CommonUtil.UserInfooptions);//显示图片的配置
            return convertView;
        }
    }

    static class HsViewHolder {
        ImageView ivHead;
    }
}
