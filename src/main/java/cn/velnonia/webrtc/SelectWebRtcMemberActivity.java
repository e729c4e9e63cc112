/*
 * Lets the user pick active members of a group, either to start a new video conference or, when
 * the launching intent carries a member list and room id, to invite more people into that room.
 * The master list userList is loaded once in onCreate and shared by three views: the lettered main
 * list (SortAdapter), a search overlay list, and a horizontal strip of chosen avatars
 * (MyHsAdapter). Every toggle writes the checked flag back onto the same UserInfo objects.
 * SortAdapter.getCount recomputes the selection on each refresh, pushes every member into the
 * strip and sets the confirm button, so the views stay in step through notifyDataSetChanged.
 * Pressing confirm sends either an invite or a create task, then returns a result or opens the
 * call screen when the reply arrives.
 */
package cn.velnonia.webrtc;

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
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.custom.adapter.MyJoinGroupSearchAdapter;
import cn.velnonia.custom.ui.HorizontalListView;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_CreateVideoConf_TaskWrapper;
import cn.velnonia.mars.cmdtask_video.CMD_VideoConfOperPerson_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;
import cn.velnonia.workgroup.Gp_ZegoPhoneActivity;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectWebRtcMemberActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView rightTv;
    private HorizontalListView hs;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private GroupPinyinComparator pinyinComparator;
    private EditText et1;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private CheckBox checkAll;
    /**
     * First letters shown on the side index bar, each once, in list order; rebuilt from userList
     * in every onResume.
     */
    private ArrayList<Character> letters = new ArrayList<Character>();
    private TextView tvNoresult;
    private TextView titleName;
    private ImageView backIcon;
    /**
     * Count of checked members, reset and recomputed by SortAdapter.getCount and shown on the
     * confirm button.
     */
    private int num = 0;
    private UserInfoDao userInfoDao;
    private GroupDao groupDao;
    private SeqNumberDao seqNumberDao;
    private List<UserInfo> infos = new ArrayList<UserInfo>();
    /**
     * Used by the avatar strip to scroll to its newest item only after that item has been laid
     * out.
     */
    public Handler mHandler = new Handler();
    private RelativeLayout llAdd;
    private Button btAdd;
    private TextView tvCancel;// 右边取消按钮
    private ListView lvSearched;
    private MyJoinGroupSearchAdapter mySearchedAdapter;
    /**
     * True when the intent carried memberIdsAdded; switches the confirm button from creating a
     * conference to inviting into roomId.
     */
    private boolean startFromWebRtcChatActivity = false;
    /**
     * Ids sent by the confirm button: only members that are checked and still editable, so members
     * already in the room are left out.
     */
    private ArrayList<String> memberIds = new ArrayList<String>();
    private UserInfo self;
    private MyHsAdapter hsadapter;
    private String groupId;
    private WebRtcDao webrtcdao;
    private MyProgressDialog progressDialog;
    private String roomId;
    /**
     * Set by message 1311 and handed back in each result intent built below, so the caller can
     * react to it.
     */
    private boolean shouldRefresh = false;
    /**
     * Master member list in sort order; SortAdapter holds this same list object, so changes to its
     * items show after a refresh.
     */
    private List<UserInfo> userList;
    @Override
    public void processMessage(Message msg) {
        // Of the handled codes only 1311 changes state; the others are accepted and ignored.
        switch (msg.what) {
            case 1300:
                break;
            case 1301:
                break;
            case 1305:
                break;
            case 1306:
                break;
            case 1311:
                shouldRefresh = true;
                break;

        }

    }

    @Override
    public void onResume() {
        letters.clear();
        for (int i = 0; i < userList.size(); i++) {
            // A name whose letter can't be worked out (an empty name makes substring throw, a null
            // letter makes toUpperCase throw) is logged and skipped rather than ending the loop.
            try {
                char c = getfrist(userList.get(i).getName()).toUpperCase()
                        .charAt(0);
                if (!letters.contains(c)) {
                    letters.add(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sideBar.setLetters(letters);
        sideBar.invalidate();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;
        ViewGroup.LayoutParams lp = sideBar.getLayoutParams();
        // Bar height scales with the letter count against 24 rows spread over 80% of the screen:
        // on a 2000-pixel-high screen with 6 letters this is 2000 × 0.8 × 6 / 24 = 400 pixels.
        lp.height = (int) (height * 0.8 * ((double) letters.size() * 1 / 24));
        sideBar.setLayoutParams(lp);

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_choose_notice_person);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        groupDao = GroupDao.getDBProxy(mContext);
        webrtcdao = WebRtcDao.getDBProxy(mContext);

        self = GpApplication.getInstance().selfInfo;
        progressDialog = new MyProgressDialog(this);
        characterParser = CharacterParser.getInstance();

        // initViews has to run first because the steps below use sortListView, which it looks up.
        initViews();

        groupId = getIntent().getStringExtra("groupId");
        // Members are loaded once here; all later selection work edits these objects in place.
        userList = GroupDao.getDBProxy(mContext).findGroupMemActive(
                groupId, self.getId());

        ArrayList<String> memberIdsAdded = null;
        // The presence of memberIdsAdded alone selects invite mode, and only then is roomId read.
        if (getIntent().getStringArrayListExtra("memberIdsAdded") != null) {
            memberIdsAdded = getIntent().getStringArrayListExtra("memberIdsAdded");
            roomId = getIntent().getStringExtra("roomId");
            startFromWebRtcChatActivity = true;
        }

        // Every member starts unchecked and editable; in invite mode those already in the room are
        // pre-checked and locked, so they count toward the button total but are never sent again
        // and can't be unticked.
        for (int i = 0; i < userList.size(); i++) {
            userList.get(i).setChecked(false);
            userList.get(i).setCheckBoxEnable(true);
            if (startFromWebRtcChatActivity) {
                for (String id : memberIdsAdded
                     ) {
                    if (userList.get(i).getId().equals(id)) {
                        userList.get(i).setChecked(true);
                        userList.get(i).setCheckBoxEnable(false);
                        break;
                    }
                }
            }

        }

        try {
            // Sorting is skipped for zero or one member; a comparator failure is logged and leaves
            // the load order.
            if (userList.size() > 1) {
                Collections.sort(userList, new PinyinComparator() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter gets the same list object as userList, so a row toggle and the userList
        // update touch the same UserInfo.
        adapter = new SortAdapter(userList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(this);

    }

    private void initViews() {
        hs = (HorizontalListView) findViewById(R.id.hs_head);
        hs.setVisibility(View.VISIBLE);
        // Tapping an avatar in the strip unticks that member, which removes it from the strip
        // through UpdateItem and refreshes the main list; locked members ignore the tap.
        hs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                String tag = String.valueOf(position);
                if (hsadapter.getItem(position) != null) {
                    UserInfo item = (UserInfo) hsadapter.getItem(position);
                    if (item.isCheckBoxEnable()) {
                        for (int k = 0; k < userList.size(); k++) {
                            if (userList.get(k).getId()
                                    .equals(item.getId())) {
                                userList.get(k).setChecked(false);
                                hsadapter.UpdateItem(userList.get(k));
                                adapter.updateList(userList);
                                break;
                            }
                        }
                    }
                }
            }
        });
        hsadapter = new MyHsAdapter();
        hs.setAdapter(hsadapter);
        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setOnClickListener(this);
        rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
        rightTv.setText("完成");
        // setOnClickListener makes a view clickable again, so setClickable(false) has to come
        // after it to keep the confirm button disabled until something is selected.
        rightTv.setClickable(false);
        llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        lvSearched = (ListView) findViewById(R.id.lv_searched);
        // A search result tap toggles the row in the search adapter, copies the new state onto
        // every userList entry with the same id, then closes the keyboard and hides the overlay
        // before refreshing the main list, whose getCount re-syncs the strip and button.
        lvSearched.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                if (mySearchedAdapter.getItem(position) != null) {
                    UserInfo item = (UserInfo) mySearchedAdapter.getItem(position);
                    if (item.isCheckBoxEnable()) {
                        mySearchedAdapter.setCheckBox(position);
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).getId().equals(item.getId())) {
                                userList.get(i).setChecked(item.isChecked());
                            }
                        }
                        KeyBoardUtil.closeKeyboard(et1,
                                SelectWebRtcMemberActivity.this);
                        llAdd.setVisibility(View.GONE);
                        adapter.updateList(userList);
                    }
                }
            }
        });
        // Starts with no data; filterData supplies results once text is typed.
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
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no member starts with that letter. The +1 skips the search header that
                // SortAdapter keeps at row 0, so a letter first used at list index 4 jumps to row
                // 5.
                if (position != -1) {
                    sortListView.setSelection(position + 1);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.lv_group);
        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        et1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke re-runs the search over the whole member list.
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
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        ViewGroup.LayoutParams params = et1.getLayoutParams();
        params.width = (int) (0.8125 * width);// 此时宽度为屏幕宽度的13/16；
        et1.setLayoutParams(params);

        // Together with the search box this fills the row: on a 1080-pixel-wide screen the box
        // gets 877 and the cancel text 202 pixels after truncation.
        ViewGroup.LayoutParams params1 = tvCancel.getLayoutParams();
        params1.width = (int) (0.1875 * width);// 此时宽度为屏幕宽度的3/16
        tvCancel.setLayoutParams(params1);
        checkAll = (CheckBox) findViewById(R.id.checkAll);
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Ticking select-all checks everyone; unticking clears only editable members, so
                // locked room members stay checked. Each branch ends with updateList, whose
                // refresh runs getCount and so updates the strip and the button count.
                if (checkAll.isChecked()) {
                    for (int i = 0; i < userList.size(); i++) {
                        userList.get(i).setChecked(true);
                    }
                    adapter.updateList(userList);
                } else {
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).isCheckBoxEnable()) {
                            userList.get(i).setChecked(false);
                        }
                    }
                    adapter.updateList(userList);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        // Back returns result code 1 with shouldRefresh and no new members.
        if (viewId == R.id.backIcon) {
            Intent intent = new Intent();
            intent.putExtra("shouldRefresh", shouldRefresh);
            setResult(1, intent);
            finish();
        } else if (viewId == R.id.rightTv) {
            // Rebuilt from scratch on each press so ids from an earlier press never linger.
            memberIds.clear();
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).isChecked() && userList.get(i).isCheckBoxEnable()) {
                    memberIds.add(userList.get(i).getId());
                }

            }
            // webrtc邀请成员
            if (startFromWebRtcChatActivity) {
                // In invite mode locked members count toward the button total, so the button can
                // be enabled with nothing new picked; then the screen just returns without
                // sending.
                if (memberIds.size() > 0) {
                    progressDialog.setMessage("正在添加人员，请稍后...");
                    progressDialog.show();
                    // Disabled while the request is pending so a second tap can't send it twice.
                    rightTv.setClickable(false);
                    // onOK and onError both close the screen with result code 1 and shouldRefresh;
                    // only onOK adds newMembers, the ids that were sent.
                    MarsServiceProxy.send(new CMD_VideoConfOperPerson_TaskWrapper(roomId, "0", memberIds) {
                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("newMembers", SelectWebRtcMemberActivity.this.memberIds);
                            intent.putExtra("shouldRefresh", shouldRefresh);
                            setResult(1, intent);
                            finish();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("shouldRefresh", shouldRefresh);
                            setResult(1, intent);
                            finish();
                        }
                    });

                } else {
                    Intent intent1 = new Intent();
                    intent1.putExtra("shouldRefresh", shouldRefresh);
                    setResult(1, intent1);
                    finish();
                }
            } else {
                // 创建webrtc
                progressDialog.setMessage("正在创建会议，请稍后...");
                progressDialog.show();
                rightTv.setClickable(false);
                // On success the task's newRoomUrl, newRoomId, newDiscussionId and createTime
                // fields feed both the call screen intent and a stored conference record; on
                // failure a toast is shown and the screen closes without a result.
                MarsServiceProxy.send(new CMD_CreateVideoConf_TaskWrapper(groupId, memberIds) {
                    @Override
                    public void onOK() {
                        progressDialog.dismiss();
                        Intent intent2 = new Intent(SelectWebRtcMemberActivity.this, Gp_ZegoPhoneActivity.class);
                        intent2.putExtra("roomUri", newRoomUrl);
                        intent2.putExtra("roomId", newRoomId);
                        intent2.putExtra("discussionId", newDiscussionId);
                        intent2.putExtra("memberIds", SelectWebRtcMemberActivity.this.memberIds);
                        intent2.putExtra("groupId", SelectWebRtcMemberActivity.this.groupId);
                        intent2.putExtra("role", "1");
                        // 将会议信息保存
                        WebRtcRecordData webrtcData = new WebRtcRecordData(
                                GpApplication.getInstance().selfInfo
                                        .getId(),
                                SelectWebRtcMemberActivity.this.groupId,
                                groupDao.findGroup(GpApplication.getInstance().selfInfo.getId(), SelectWebRtcMemberActivity.this.groupId).getName(), newRoomUrl,
                                newRoomId, newDiscussionId, self.getHeadID(), self.getName(), "0", createTime, "0", "1", String.valueOf(SelectWebRtcMemberActivity.this.memberIds.size()), "1");
                        // The record is stored before the call screen is started.
                        webrtcdao.saveWebRtcInfo(webrtcData);
                        startActivityForResult(intent2, 2);
                        finish();
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "创建失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        } else if (viewId == R.id.bt_add) {
            // Hides the search overlay without changing the query.
            KeyBoardUtil.closeKeyboard(et1, SelectWebRtcMemberActivity.this);
            llAdd.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_cancel) {
            // Clearing the text triggers filterData with an empty string, which hides the results
            // and restores the add button before the overlay itself is hidden.
            et1.setText("");
            tvNoresult.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyboard(et1, SelectWebRtcMemberActivity.this);
            llAdd.setVisibility(View.GONE);
        } else if (viewId == R.id.backIcon) {
            KeyBoardUtil.closeKeyboard(et1, SelectWebRtcMemberActivity.this);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Row 0 is the search header and yields null, so only member rows toggle, and locked
        // members are ignored.
        if (adapter.getItem(position) != null) {
            UserInfo item = (UserInfo) adapter.getItem(position);
            if (item.isCheckBoxEnable()) {
                // setCheckBox takes the row position and shifts it by one itself; its refresh runs
                // getCount, which updates the strip and the button.
                adapter.setCheckBox(position);
                // Copies the new state onto the first userList entry with the same id.
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).getId().equals(item.getId())) {
                        userList.get(i).setChecked(item.isChecked());
                        break;
                    }
                }

            }
        }
    }

    /**
     * Main list adapter: row 0 is a search box header and rows 1..n show list items 0..n-1, so
     * every row position reaching getItem, setCheckBox or the member branch of getView is shifted
     * down by one.
     */
    public class SortAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<UserInfo> list;

        public SortAdapter(List<UserInfo> list) {
            mInflater = LayoutInflater
                    .from(SelectWebRtcMemberActivity.this);
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list still reports the header row alone.
            if (list == null) {
                return 1;
            }
            // Besides counting rows, each call resets num, offers every member to the strip so
            // checked ones are added and unchecked ones removed, and sets the confirm button: grey
            // and disabled at zero, otherwise dark and enabled with the count, so three ticks show
            // "完成(3)".
            num = 0;
            for (int i = 0; i < list.size(); i++) {
                hsadapter.UpdateItem(list.get(i));
                if (list.get(i).isChecked()) {
                    num++;
                }

            }
            if (num == 0) {
                rightTv.setTextColor(getResources().getColor(
                        R.color.gp_gray));
                rightTv.setText("完成");
                rightTv.setClickable(false);
            } else {
                rightTv.setTextColor(getResources().getColor(
                        R.color.gp_color_hei));
                rightTv.setText("完成(" + String.valueOf(num) + ")");
                rightTv.setClickable(true);
            }

            // One extra row for the header: five members give six rows.
            return list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return null;
            }
            return list.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the header layout from being recycled into member rows and the
            // reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Every caller passes userList, so this mostly triggers a redraw after items were changed
         * in place.
         */
        public void updateList(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * 设置checkbox，若点击选中则将状态改为true,否则改为false
         *
         * @param position
         */
        public void setCheckBox(int position) {
            // The item index is position − 1: row 3 toggles list.get(2).
            if (list.get(position - 1).isChecked()) {
                list.get(position - 1).setChecked(false);
            } else {
                list.get(position - 1).setChecked(true);

            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // The header is inflated anew on every call rather than reused.
                convertView = mInflater.inflate(R.layout.gp_item_search, null);
                EditText etSearch = (EditText) convertView
                        .findViewById(R.id.gp_group_name_search);
                etSearch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Tapping the header search box opens the overlay once: it shows the add
                        // button, hides old results, focuses et1 and raises the keyboard; taps
                        // while the overlay is showing do nothing.
                        if (llAdd.getVisibility() == View.GONE) {
                            llAdd.setVisibility(View.VISIBLE);
                            btAdd.setVisibility(View.VISIBLE);
                            lvSearched.setVisibility(View.GONE);
                            et1.requestFocus();
                            KeyBoardUtil.openKeyboard(et1,
                                    SelectWebRtcMemberActivity.this);
                        }
                    }

                });
            } else if (getItemViewType(position) == 1) {
                // Member index within list, one less than the row.
                int p = position - 1;
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.gp_item_gv_select_web_rtc_member, null);
                    holder.ivHead = (ImageView) convertView
                            .findViewById(R.id.iv_avatar);
                    holder.tvName = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    holder.tvCome = (TextView) convertView
                            .findViewById(R.id.tv_come);
                    holder.tvLetter = (TextView) convertView
                            .findViewById(R.id.header);
                    holder.ck = (CheckBox) convertView
                            .findViewById(R.id.checkbox);
                    holder.tvCome.setVisibility(View.GONE);
                    holder.ck.setVisibility(View.VISIBLE);
                    // The checkbox only displays state; taps go to the row's item click handler,
                    // which does the toggling.
                    holder.ck.setClickable(false);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Locked members get a different checkbox drawable so they read as fixed.
                if (list.get(p).isCheckBoxEnable()) {
                    holder.ck.setButtonDrawable(R.drawable.gp_checkbox);
                } else {
                    holder.ck.setButtonDrawable(R.drawable.gp_checkbox_self);
                }
                // 根据position获取分类的首字母的char ascii值
                int section = getSectionForPosition(p);

                // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (p == getPositionForSection(section)) {
                    // With first letters A, A, B at indexes 0, 1 and 2, index 1 maps to section
                    // 'A', whose first position is 0, so its header is hidden while indexes 0 and
                    // 2 show theirs.
                    holder.tvLetter.setVisibility(View.VISIBLE);
                    try {
                        holder.tvLetter.setText(getfrist(list.get(p)
                                .getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.tvLetter.setVisibility(View.GONE);
                }
                // State is set on every bind because a recycled row still holds the previous
                // member's tick.
                if (list.get(p).isChecked()) {
                    holder.ck.setChecked(true);
                } else {
                    holder.ck.setChecked(false);
                }
                // Avatar is loaded by head id with the shared image options; a recycled row gets
                // its image replaced.
                ImageLoader.getInstance().displayImage(list.get(p).getHeadID(),
                        holder.ivHead, CommonUtil.UserInfooptions);
                holder.tvName.setText(list.get(p).getName());
            }
            return convertView;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            try {
                // Returns the char code of the computed letter, or 0 when it can't be computed; 0
                // matches no letter, so such a row never shows a letter header.
                return getfrist(list.get(position).getName()).charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Scans from the top on every call, so the first matching member wins and the cost
            // grows with list size for each row drawn; entries whose letter fails are skipped, and
            // -1 means no match.
            for (int i = 0; i < list.size(); i++) {
                try {
                    String sortStr = getfrist(list.get(i).getName())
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
        @SuppressWarnings("unused")
        private String getAlpha(String str) {
            // First non-blank character uppercased, kept if A–Z and otherwise "#": " bob" gives
            // "B", "3d" gives "#"; a blank string makes substring throw.
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }

        }
    }

    /**
     * 获取首字母
     *
     * @param str
     * @return
     * @throws Exception
     */

    public String getfrist(String str) throws Exception {
        // Only the first character of str goes through getSelling of a fresh CharacterParser
        // rather than the characterParser field. The first character of that result, uppercased,
        // is kept if A–Z and replaced by "#" otherwise. A null or empty result gives null, and an
        // empty str throws from substring; the callers shown catch both cases.
        String spinyinString = null;
        CharacterParser characterParser = new CharacterParser();
        String string = str.substring(0, 1);

        spinyinString = characterParser.getSelling(string);
        String s = null;
        if (spinyinString != null && !("".equals(spinyinString))) {
            s = spinyinString.substring(0, 1).toUpperCase();
            if (s.matches("[A-Z]")) {
                s = s.toUpperCase();
            } else {
                s = "#";
            }
        }
        return s;
    }

    /**
     * Caches a member row's views on the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvCome;
        TextView tvLetter;
        CheckBox ck;

    }

    /**
     * 根据输入框中的值来过滤数据并更新listView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Matches are collected fresh on every call and handed to the search adapter at the end.
        List<UserInfo> filterList = new ArrayList<UserInfo>();

        // An empty query resets the overlay to idle: no-result label and result list hidden, add
        // button shown, results cleared.
        if (TextUtils.isEmpty(filterStr)) {
            tvNoresult.setVisibility(View.GONE);
            lvSearched.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
            mySearchedAdapter.updateListView(null);
            return;
        } else {
            // Only the first keystroke after a reset swaps the add button for the result list;
            // later keystrokes leave visibility as it is.
            if (btAdd.getVisibility() == View.VISIBLE) {
                btAdd.setVisibility(View.GONE);
                lvSearched.setVisibility(View.VISIBLE);
            }
            filterList.clear();
            for (UserInfo c : userList) {
                String name = c.getName();
                // A member matches when the query appears anywhere in the name or begins the
                // name's getSelling text; both checks are case-sensitive, so "zh" and "Zh" can
                // match different members.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterList.add(c);
                }
            }
        }

        // 根据a-z进行排序
        try {
            // A sort failure is logged and leaves the matches in userList order.
            Collections.sort(filterList, new PinyinComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (filterList.size() == 0) {
            tvNoresult.setVisibility(View.VISIBLE);
        } else {
            tvNoresult.setVisibility(View.GONE);
        }
        mySearchedAdapter.updateListView(filterList);

    }


    /**
     * Caches the avatar view of a strip item on its tag.
     */
    static class HsViewHolder {
        ImageView ivHead;
    }

    /**
     * Avatar strip of chosen members; its list starts empty and changes only through UpdateItem,
     * which SortAdapter.getCount calls for every member on each main-list refresh.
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

        /**
         * Keeps the strip in step with one member's check state, and adding or removing the same
         * member twice has no effect. Once every member has been added, the select-all box is
         * ticked. Removing a member clears it again.
         */
        public void UpdateItem(UserInfo i) {
            if (i.isChecked()) {
                // contains and remove rely on UserInfo equality; the same userList objects are
                // passed in each time, which is what keeps a member from being added twice.
                if (!list.contains(i)) {
                    list.add(i);
                    // 当添加的人数等于所有人数时checkall变为选中
                    if (list.size() == userList.size()) {
                        if (!checkAll.isChecked()) {
                            checkAll.setChecked(true);
                        }
                    }
                    notifyDataSetChanged();
                    // Posted so the scroll runs after the strip has laid out the new item; with
                    // four avatars it selects index 3.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hs.setSelection(list.size() - 1);
                        }
                    });
                }
            } else {
                if (list.contains(i)) {
                    list.remove(i);
                    if (checkAll.isChecked()) {
                        checkAll.setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HsViewHolder holder = null;
            if (convertView == null) {
                holder = new HsViewHolder();
                convertView = LayoutInflater.from(SelectWebRtcMemberActivity.this).inflate(R.layout.gp_item_hsimage,
                        null);
                holder.ivHead = (ImageView) convertView
                        .findViewById(R.id.iv_head);
                convertView.setTag(holder);
            } else
                holder = (HsViewHolder) convertView.getTag();
            // Each avatar is loaded by head id; a recycled view gets its image replaced.
            ImageLoader.getInstance().displayImage(list.get(position).getHeadID(),
                    holder.ivHead, CommonUtil.UserInfooptions);
            return convertView;
        }
    }

}
