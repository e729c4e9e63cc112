/*
 * Lets the user pick contacts to invite into an existing group and sends the invitation. onCreate
 * merges friends and members of the user's groups, drops duplicates, the user and anyone already
 * in the group, sorts by pinyin, and hands that same userList object to SortAdapter. The checked
 * flag on each UserInfo is the shared selection state: list taps, search-result taps, avatar-strip
 * taps and returned strangers all flip it. SortAdapter.getCount then recounts num, syncs the
 * avatar strip through MyHsAdapter.UpdateItem and enables the done button. Tapping done gathers
 * checked users into infos and sends an invite task through MarsServiceProxy, whose onOK saves the
 * new members and finishes with result 1.
 */
package cn.velnonia.workgroup;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyJoinGroupSearchAdapter;
import cn.velnonia.custom.ui.HorizontalListView;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_InviteUserInGroup_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CreatChatRoomActivity extends RtxBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Number of checked users, recomputed by SortAdapter.getCount on every count query; onClick
     * reads it to decide whether there is anything to invite.
     */
    private int num = 0;// 选中
    /**
     * Rebuilt from the checked flags when done is tapped; the invite task's onOK reads it after
     * the network call to save each invited user locally.
     */
    private List<UserInfo> infos = new ArrayList<UserInfo>();//是否被选中的好友
    /**
     * Candidate users, shared by reference with SortAdapter; stranger entries added in
     * onActivityResult sit at indexes 0 to strangerNum-1.
     */
    private List<UserInfo> userList;//所有好友列表
    private ListView sortListView;
    private TextView dialog;
    private ImageView backIcon;
    private HorizontalListView hsListView;
    private SideBar sideBar;
    private SortAdapter adapter;
    private MyProgressDialog progressDialog;
    private TextView rightTv;
    private Group group;
    private UserInfoDao userInfoDao;
    private GroupDao groupDao;
    private UserInfo self;
    private MyHsAdapter hsAdapter;
    private SeqNumberDao seqNumberDao;
    private GroupPinyinComparator pinyinComparator;

    private RelativeLayout llAdd;
    private Button btAdd;
    private EditText et1;

    private ListView lvSearched;
    private MyJoinGroupSearchAdapter mySearchedAdapter;
    private TextView tvCancel;
    private CharacterParser characterParser;

    private LinearLayout llAddStranger;

    /**
     * Distinct upper-case first letters of the non-stranger users, in list order, fed to the side
     * bar.
     */
    private ArrayList<Character> sectionLetters = new ArrayList<Character>();

    private TextView titleName;

    public Handler mHandler = new Handler();
    /**
     * Count of stranger entries prepended to userList; the section and sidebar code starts
     * scanning from this index so strangers get no letter section.
     */
    private int strangerNum = 0;

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the sidebar letters on each resume, skipping the stranger prefix. Android runs
        // this after onActivityResult, so newly prepended strangers are already counted in
        // strangerNum.
        sectionLetters.clear();
        for (int i = strangerNum; i < userList.size(); i++) {
            try {
                // A name whose pinyin comes back empty makes getfrist return null, and the
                // exception from toUpperCase is caught, so that user adds no letter.
                char mFirst = getfrist(userList.get(i).getName()).toUpperCase().charAt(0);
                if (!sectionLetters.contains(mFirst)) {
                    sectionLetters.add(mFirst);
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
        ViewGroup.LayoutParams params = sideBar.getLayoutParams();
        // The sidebar gets 80% of screen height, scaled by the share of 24 letters in use. For
        // example, a 1920 px screen with 12 letters gives 1920*0.8*0.5 = 768 px. With no letters
        // the height is 0.
        params.height = (int) (height * 0.8 * (sectionLetters.size() * 1.0 / 24));
        sideBar.setLayoutParams(params);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_creategroup);
        userInfoDao = UserInfoDao.getDBProxy(this);
        groupDao = GroupDao.getDBProxy(this);
        self = GpApplication.getInstance().selfInfo;
        progressDialog = new MyProgressDialog(this);
        characterParser = CharacterParser.getInstance();
        initViews();
        // The Group extra must be present; onClick reads its id and type when sending the invite.
        group = (Group) getIntent().getSerializableExtra("Group");
        ArrayList<UserInfo> s = new ArrayList<UserInfo>();// 所有人s
        // Friends and group members can overlap, so the combined list may hold the same id twice
        // until mySort removes the repeats.
        s.addAll((ArrayList<UserInfo>) userInfoDao.findFriend(self.getId()));
        s.addAll(groupDao.findAllUser(self.getId()));
        userList = mySort(s);
        ArrayList<String> groupMem = new ArrayList<String>();
        // Member carries the ids already in the group; those users are removed so they cannot be
        // invited again.
        groupMem = getIntent().getStringArrayListExtra("Member");
        for (int i = 0; i < groupMem.size(); i++) {
            // Removing only the first match is enough because mySort has already made every id
            // unique; break also avoids continuing over a list whose indexes just shifted.
            for (int j = 0; j < userList.size(); j++) {
                if (userList.get(j).getId().equals(groupMem.get(i))) {
                    userList.remove(j);
                    break;
                }
            }
        }
        // Clears any checked flag the loaded objects may carry, so the screen starts with nothing
        // selected.
        for (int i = 0; i < userList.size(); i++) {
            userList.get(i).setChecked(false);
        }
        // Sorting is needed because mySort returns HashMap order; if the comparator throws, the
        // list stays in that order.
        try {
            Collections.sort(userList, new PinyinComparator() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new SortAdapter(userList);
        adapter.setCkVisible(true);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(this);
    }

    /**
     * Keeps the first user seen for each id, dropping the current user and anyone with a null or
     * empty name. The result follows HashMap iteration order, not input order. For example,
     * [A(id1), B(id2), A'(id1), self] yields A and B only.
     */
    public List<UserInfo> mySort(List<UserInfo> list) {
        HashMap<String, UserInfo> map = new HashMap<String, UserInfo>();
        for (UserInfo user : list) {
            String id = user.getId();
            if (!map.containsKey(id) && !id.equals(self.getId())
                    && user.getName() != null && !user.getName().isEmpty()) {
                map.put(id, user);
            }
        }
        List<UserInfo> result = new ArrayList<UserInfo>();
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            result.add(map.get(id));
        }
        return result;
    }

    private void initViews() {
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        hsListView = (HorizontalListView) findViewById(R.id.hs_head);
        hsListView.setVisibility(View.VISIBLE);
        // Tapping an avatar in the strip unchecks the matching user: UpdateItem removes it from
        // the strip, and updateList redraws the main list, whose getCount recounts num.
        hsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                Log.i("position: ", String.valueOf(position));
                if (hsAdapter.getItem(position) != null) {
                    UserInfo user = (UserInfo) hsAdapter.getItem(position);

                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getId().equals(user.getId())) {
                            Log.i("id: id:", userList.get(i).getId() + " "
                                    + user.getId());
                            userList.get(i).setChecked(false);
                            hsAdapter.UpdateItem(userList.get(i));
                            adapter.updateList(userList);
                            break;
                        }
                    }
                }
            }
        });
        hsAdapter = new MyHsAdapter();
        hsListView.setAdapter(hsAdapter);

        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setOnClickListener(this);
        // The done button starts grey and unclickable; SortAdapter.getCount enables it once at
        // least one user is checked.
        rightTv.setTextColor(getResources().getColor(R.color.gp_gray));
        rightTv.setText("完成");
        rightTv.setClickable(false);

        llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        lvSearched = (ListView) findViewById(R.id.lv_searched);
        lvSearched.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // Toggles the tapped search result and copies its new flag onto the userList entry
                // with the same id, then closes the search overlay and redraws the main list so
                // the count and strip follow.
                if (mySearchedAdapter.getItem(position) != null) {
                    mySearchedAdapter.setCheckBox(position);
                    UserInfo sUser = (UserInfo) mySearchedAdapter
                            .getItem(position);
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getId().equals(sUser.getId())) {
                            userList.get(i).setChecked(sUser.isChecked());
                            break;
                        }
                    }
                    KeyBoardUtil.closeKeyboard(et1, CreatChatRoomActivity.this);
                    llAdd.setVisibility(View.GONE);
                    adapter.updateList(userList);
                }
            }
        });
        mySearchedAdapter = new MyJoinGroupSearchAdapter(this, null);
        lvSearched.setAdapter(mySearchedAdapter);

        backIcon = (ImageView) findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("添加人员");

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first non-stranger row whose initial matches the touched letter; +2
                // skips the two header rows at the top of the list view.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position + 2);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.lv_group);

        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        // Refilters the search overlay on every text change, including when the text is cleared to
        // empty.
        et1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams1 = et1.getLayoutParams();
        // The search field takes 13/16 of screen width and the cancel label 3/16, filling the row
        // exactly.
        layoutParams1.width = (int) (width * 0.8125);
        et1.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = tvCancel
                .getLayoutParams();
        layoutParams2.width = (int) (width * 0.1875);
        tvCancel.setLayoutParams(layoutParams2);

        llAddStranger = (LinearLayout) findViewById(R.id.ll_addstranger);
        // Opens phone search with the current search text as name; the chosen stranger comes back
        // through onActivityResult with request code 0.
        llAddStranger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent(CreatChatRoomActivity.this,
                        SearchFriendByPhoneActivity.class);
                intent.putExtra("isFromAddStranger", true);
                intent.putExtra("name", et1.getText().toString());
                Log.d("Gp_JoinChatRoomActivity",
                        "et1.getText():" + et1.getText());
                startActivityForResult(intent, 0);
            }
        });

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.rightTv) {// 完成
            // This branch runs only on a num of 0; the button is normally unclickable then, so the
            // toast is a fallback.
            if (num == 0) {
                Toast.makeText(this, "请选择用户", Toast.LENGTH_LONG).show();
            } else if (num > 0) {
                progressDialog.setMessage("正在邀请加入群聊...");
                progressDialog.show();
                // Rebuilt from the current flags rather than kept up to date incrementally, so
                // infos always matches what is checked at the moment of sending.
                infos.clear();
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).isChecked()) {
                        infos.add(userList.get(i));
                        Log.i("Gp_JoinChatRoomActivity: selectedId:",
                                userList.get(i).getId());
                    }
                }
                // Groups whose type is not "D" send the invite with group id and users only; type
                // "D" groups pass an extra "1" argument. Both branches handle the result the same
                // way.
                if (!group.getG_type().equals("D")) {
                    MarsServiceProxy.send(new CMD_InviteUserInGroup_TaskWrapper(group.getId(), infos) {
                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            for (int i = 0; i < infos.size(); i++) {
                                // Each invited user is stored locally as a group member with state
                                // "2". Result code 1 tells the caller that invitations went out
                                // before the screen closes.
                                infos.get(i).setGroupState("2");
                                groupDao.saveGroupMem(group.getId(), self.getId(), infos.get(i));
                            }
                            Intent intent = new Intent();
                            setResult(1, intent);
                            finish();
                            makeTextShort("邀请发送成功");
                        }

                        @Override
                        public void onError() {
                            // On failure the screen stays open with its selection intact, so the
                            // user can retry.
                            progressDialog.dismiss();
                            makeTextShort("邀请发送失败");
                        }
                    });
                } else {
                    MarsServiceProxy.send(new CMD_InviteUserInGroup_TaskWrapper(group.getId(), infos, "1") {
                        @Override
                        public void onOK() {
                            progressDialog.dismiss();
                            for (int i = 0; i < infos.size(); i++) {
                                infos.get(i).setGroupState("2");
                                groupDao.saveGroupMem(group.getId(), self.getId(), infos.get(i));
                            }
                            Intent intent = new Intent();
                            setResult(1, intent);
                            finish();
                            makeTextShort("邀请发送成功");

                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                            makeTextShort("邀请发送失败");
                        }
                    });
                }
            }
        } else if (viewId == R.id.bt_add) {
            // Closes the search overlay but keeps the typed text and its results for the next time
            // it opens.
            KeyBoardUtil.closeKeyboard(et1, CreatChatRoomActivity.this);
            llAdd.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_cancel) {
            // Clearing the text runs filterData with an empty string, which hides the results and
            // shows bt_add again before the overlay closes.
            et1.setText("");
            llAddStranger.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyboard(et1, CreatChatRoomActivity.this);
            llAdd.setVisibility(View.GONE);
        } else if (viewId == R.id.backIcon) {
            KeyBoardUtil.closeKeyboard(et1, this);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Header rows at positions 0 and 1 return null from getItem and are ignored.
        if (adapter.getItem(position) != null) {
            UserInfo sUser = (UserInfo) adapter.getItem(position);

            // setCheckBox toggles the adapter's list entry. Because that list is userList itself,
            // the loop below writes the same flag back onto the same entry.
            adapter.setCheckBox(position);
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getId().equals(sUser.getId())) {
                    userList.get(i).setChecked(sUser.isChecked());
                    break;
                }
            }

        }
    }

    /**
     * Converts only the first character of the name to pinyin and returns its upper-case first
     * letter, or "#" when that letter is not A to Z. For example, pinyin "zhang" gives "Z" and
     * "1abc" gives "#". Returns null when the pinyin is null or empty, and throws on an empty
     * name.
     */
    public String getfrist(String nikename) throws Exception {
        String frist = null;
        String key = "";
        // 汉字转换成拼音
        key = new CharacterParser().getSelling(nikename.substring(0, 1));// 汉字转拼音
        if (key != null && !"".equals(key)) {
            frist = key.substring(0, 1).toUpperCase();
            if (frist.matches("[A-Z]")) {
                frist = frist.toUpperCase();
            } else {
                frist = "#";
            }
        }
        return frist;
    }

    private void filterData(String filterStr) {
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();
        // An empty query resets the overlay: it hides the results and the add-stranger prompt,
        // shows bt_add and empties the search adapter.
        if (TextUtils.isEmpty(filterStr)) {
            llAddStranger.setVisibility(View.GONE);
            lvSearched.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
            mySearchedAdapter.updateListView(null);
            return;
        } else {
            // Swaps bt_add for the result list only on the first non-empty query; later keystrokes
            // leave the visibility as it is.
            if (btAdd.getVisibility() == View.VISIBLE) {
                btAdd.setVisibility(View.GONE);
                lvSearched.setVisibility(View.VISIBLE);
            }
            filterDateList.clear();
            for (UserInfo sortModel : userList) {
                String name = sortModel.getName();
                // A user matches when the query occurs anywhere in the name, or when the name's
                // full pinyin starts with the query. For example, "zh" matches any name whose
                // pinyin begins with "zh".
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
            try {
                Collections.sort(filterDateList, new PinyinComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No match shows the add-stranger row, which opens phone search with the typed text.
            if (filterDateList.size() == 0) {
                llAddStranger.setVisibility(View.VISIBLE);
            } else {
                llAddStranger.setVisibility(View.GONE);
            }
            mySearchedAdapter.updateListView(filterDateList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carrying a strangerInfo extra is handled; cancelled or empty returns
        // leave the list untouched.
        if (resultCode == 1
                && data != null
                && data.getSerializableExtra("strangerInfo") != null) {
            // If the search overlay was open, it is reset the same way tv_cancel does it.
            if (llAdd.getVisibility() == View.VISIBLE) {
                et1.setText("");
                llAddStranger.setVisibility(View.GONE);
                KeyBoardUtil.closeKeyboard(et1, CreatChatRoomActivity.this);
                llAdd.setVisibility(View.GONE);
            }
            UserInfo strangerInfo = (UserInfo) data.getSerializableExtra("strangerInfo");
            Log.i("CreateChatRoomActivity", strangerInfo.getId());
            // A returned user who is already a candidate is checked, unless already checked, and
            // scrolled to; +2 accounts for the two header rows.
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getId().equals(strangerInfo.getId())) {
                    Log.i("CreateChatRoomActivity", i + " " + strangerInfo.getName() + " " + strangerInfo.getId());
                    if (userList.get(i).isChecked() == false) {
                        userList.get(i).setChecked(true);
                        adapter.updateList(userList);
                    }
                    sortListView.setSelection(i + 2);
                    return;
                }
            }
            // A new stranger goes to the front, already checked, so strangers stay in the first
            // strangerNum slots with the newest first; redrawing recounts num and adds the avatar
            // to the strip.
            strangerInfo.setChecked(true);
            userList.add(0, strangerInfo);
            strangerNum++;
            adapter.updateList(userList);
            sortListView.setSelection(0);
        }
    }

    /**
     * Caches the views of one contact row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView ivHead;
        TextView tvName, tvLetter, tvCome;
        CheckBox ck;
    }

    /**
     * List adapter for the candidate list with two fixed header rows, a search box and an
     * add-stranger row, followed by one row per user. The list it holds is userList itself, so
     * setting a flag here and in the activity changes the same objects.
     */
    public class SortAdapter extends BaseAdapter {
        private List<UserInfo> list = null;
        LayoutInflater mInflater = LayoutInflater
                .from(CreatChatRoomActivity.this);
        private boolean isVisible = false;

        public SortAdapter(List<UserInfo> mList) {
            this.list = mList;
        }

        @Override
        public int getCount() {
            // Counting has side effects: it recounts checked users into num, pushes every user
            // through UpdateItem so the avatar strip matches the flags, and restyles the done
            // button. For example, 5 users with 2 checked shows "完成(2)" and returns 7.
            num = 0;
            for (int i = 0; i < list.size(); i++) {
                hsAdapter.UpdateItem(list.get(i));
                if (list.get(i).isChecked()) {
                    num++;
                }
            }
            if (num == 0) {
                rightTv.setTextColor(getResources().getColor(
                        R.color.gp_color_zuiqianhui));
                rightTv.setText("完成");
                rightTv.setClickable(false);
            } else if (num > 0) {
                rightTv.setTextColor(getResources().getColor(R.color.gp_black));
                rightTv.setText("完成" + "(" + String.valueOf(num) + ")");
                rightTv.setClickable(true);
            }
            return list.size() + 2;
        }

        public void setCkVisible(boolean isVisible) {
            this.isVisible = isVisible;
        }

        public Object getItem(int position) {
            // Header positions have no user behind them, so callers must handle null.
            if (position <= 1) {
                return null;
            }
            return list.get(position - 2);
        }

        public long getItemId(int position) {
            return position;
        }

        public void updateList(List<UserInfo> mList) {
            this.list = mList;
            notifyDataSetChanged();
        }

        public void setCheckBox(int position) {
            // Takes a list-view position, so position must be at least 2; only the flag is flipped
            // here, and notifyDataSetChanged triggers the recount in getCount.
            int index = position - 2;
            if (list.get(index).isChecked()) {
                list.get(index).setChecked(false);
            } else {
                list.get(index).setChecked(true);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks the two header rows and type 1 the user rows, so recycled views are
            // never mixed between the two layouts.
            if (position <= 1) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // Header rows are inflated fresh on every call and never reuse convertView.
                if (position == 0) {
                    convertView = mInflater.inflate(R.layout.gp_item_search,
                            null);
                    EditText search = (EditText) convertView
                            .findViewById(R.id.gp_group_name_search);
                    search.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Tapping the in-list search box opens the overlay with an empty-state
                            // bt_add and focuses the overlay's own search field.
                            if (llAdd.getVisibility() == View.GONE) {
                                llAdd.setVisibility(View.VISIBLE);
                                btAdd.setVisibility(View.VISIBLE);
                                lvSearched.setVisibility(View.GONE);
                                et1.requestFocus();
                                KeyBoardUtil.openKeyboard(et1, CreatChatRoomActivity.this);
                            }
                        }
                    });
                } else if (position == 1) {
                    convertView = mInflater.inflate(
                            R.layout.gp_searchstranger_fromjoingroup, null);
                    RelativeLayout rlAddStranger = (RelativeLayout) convertView
                            .findViewById(R.id.gp_searchfriend);
                    convertView.findViewById(R.id.header).setVisibility(
                            View.VISIBLE);
                    // Unlike the overlay's stranger row, this one opens phone search without a
                    // name extra.
                    rlAddStranger.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            Intent intent = new Intent(
                                    CreatChatRoomActivity.this,
                                    SearchFriendByPhoneActivity.class);
                            intent.putExtra("isFromAddStranger", true);
                            CreatChatRoomActivity.this.startActivityForResult(
                                    intent, 0);
                        }
                    });
                }
            } else if (getItemViewType(position) == 1) {
                // p converts the list-view position into an index into the user list.
                final int p = position - 2;
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.gp_item_contactlist_listview_checkbox,
                            null);

                    viewHolder.ivHead = (ImageView) convertView
                            .findViewById(R.id.iv_avatar);
                    viewHolder.tvName = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    viewHolder.tvCome = (TextView) convertView
                            .findViewById(R.id.tv_come);
                    viewHolder.tvLetter = (TextView) convertView
                            .findViewById(R.id.header);
                    viewHolder.ck = (CheckBox) convertView
                            .findViewById(R.id.checkbox);
                    viewHolder.ck.setClickable(false);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                if (isVisible) {
                    viewHolder.ck.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ck.setVisibility(View.INVISIBLE);
                }
                // 根据position获取分类的首字母的Char ascii值
                if (strangerNum != 0 && p < strangerNum) {// 来自于陌生人(筛选陌生人
                    viewHolder.tvLetter.setVisibility(View.GONE);
                    viewHolder.tvCome.setText("来自于:" + "陌生人搜索");
                } else {
                    // A letter header shows only on the first non-stranger row of its letter.
                    // getPositionForSection returns the lowest such index, so if rows 3 and 4 both
                    // start with "L", only row 3 shows "L".
                    if (p == getPositionForSection(getSectionForPosition(p))) {
                        viewHolder.tvLetter.setVisibility(View.VISIBLE);
                        try {
                            viewHolder.tvLetter.setText(getfrist(list.get(p).getName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        viewHolder.tvLetter.setVisibility(View.GONE);
                    }
                    // The origin label shows the group name first and is overwritten with friend
                    // when the user is also found among the current user's friends.
                    String from = groupDao.findGroupName(self.getId(),
                            list.get(p).getId());
                    if (from != null) {
                        viewHolder.tvCome.setText("来自于:" + from);
                    }
                    UserInfo info = userInfoDao.find(self.getId(),
                            userList.get(p).getId());
                    if (info != null) {
                        viewHolder.tvCome.setText("来自于:" + "好友");
                    }
                }
                if (list.get(p).isChecked() == true) {
                    viewHolder.ck.setChecked(true);
                } else {
                    viewHolder.ck.setChecked(false);
                }

                ImageLoader.getInstance().displayImage(list.get(p).getHeadID(),
                        viewHolder.ivHead, CommonUtil.UserInfooptions);
                viewHolder.tvName.setText(list.get(p).getName());
            }
            return convertView;
        }

        /**
         * Returns the char code of the row's initial letter, or 0 if getfrist fails, so it can be
         * compared directly with getPositionForSection's argument.
         */
        public int getSectionForPosition(int position) {
            char mFirst = 0;
            try {
                mFirst = getfrist(list.get(position).getName()).charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mFirst;
        }

        public int getPositionForSection(int sectionIndex) {
            // Linear scan from the first non-stranger row; returns -1 when no row starts with that
            // letter, which the sidebar listener checks for.
            for (int i = strangerNum, size = list.size(); i < size; i++) {
                try {
                    char mFirst = getfrist(list.get(i).getName()).toUpperCase()
                            .charAt(0);
                    if (mFirst == sectionIndex) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

    }

    /**
     * Caches the avatar view of one strip item.
     */
    static class HsViewHolder {
        ImageView ivHead;
    }

    /**
     * Backs the horizontal avatar strip of selected users, kept in the order they were checked.
     * The list is filled only through UpdateItem, which SortAdapter.getCount and the strip's click
     * handler call.
     */
    class MyHsAdapter extends BaseAdapter {

        private List<UserInfo> list = new ArrayList<UserInfo>();

        public MyHsAdapter() {

        }

        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        /**
         * A checked user is added only if List.contains, and so UserInfo's equals, does not find
         * it already; an unchecked user is removed if present. Unchanged users trigger no redraw,
         * so the per-row calls from getCount stay cheap.
         */
        public void UpdateItem(UserInfo g) {
            if (g.isChecked()) {
                if (!list.contains(g)) {
                    list.add(g);
                    notifyDataSetChanged();
                    // The scroll to the newest avatar is posted so it runs after the strip has
                    // processed the data change.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hsListView.setSelection(list.size() - 1);
                        }
                    });

                }
            } else {
                if (list.contains(g)) {
                    list.remove(g);
                    notifyDataSetChanged();
                }
            }
        }

        public Object getItem(int position) {
            // Indexes the selection list directly; the strip has no header rows, unlike
            // SortAdapter.
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HsViewHolder hsViewHolder = null;
            if (convertView == null) {
                hsViewHolder = new HsViewHolder();
                convertView = LayoutInflater.from(
                        CreatChatRoomActivity.this).inflate(
                        R.layout.gp_item_hsimage, null);
                hsViewHolder.ivHead = (ImageView) convertView
                        .findViewById(R.id.iv_head);
                convertView.setTag(hsViewHolder);
            } else {
                hsViewHolder = (HsViewHolder) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(list.get(position).getHeadID(), hsViewHolder.ivHead, CommonUtil.UserInfooptions);
            return convertView;
        }
    }
}
