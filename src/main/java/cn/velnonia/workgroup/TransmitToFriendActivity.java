/*
 * Screen for forwarding one chat message to friends picked from a list. onCreate wires the views
 * and loads the current user's friends; onResume sorts them by pinyin, drops the counterpart of
 * the current one-to-one chat, builds the side bar's letter index and sizes the bar. SortAdapter
 * shows every friend under a search header row, and mySearchedAdapter shows the friends matching
 * the typed text. Both adapters hold entries taken from userList and toggle their checked flags,
 * then relabel the confirm button with the number checked. Confirming with at least one friend
 * checked calls transmit for each one, which builds an outgoing MessageInfo, queues a send task
 * through MarsServiceProxy and stores the packet; the activity then returns result 1 and finishes.
 */
package cn.velnonia.workgroup;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.MyListView;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.PinyinComparator;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 转发消息，选择好友。
 */
public class TransmitToFriendActivity extends RtxBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Orders userList in onResume; it is created in onCreate before the first onResume needs it.
     */
    private PinyinComparator pinyinComparator;
    /** 顶部搜索 */
    private Button btAdd;
    /** 搜索结果为空 */
    private TextView tvNoresult;
    /**
     * Full friend list. Row 0 is SortAdapter's search header, so every friend row sits one
     * position after its index in the data list.
     */
    private ListView sortListView;
    private TextView dialog;
    private SortAdapter adapter;
    /** 没有好友的提示 */
    private TextView tvHaveNoFriend;
    private SideBar sideBar;
    private CharacterParser characterParser;
    /**
     * Distinct uppercase first letters of the friends, in sorted list order. It is rebuilt on each
     * onResume and handed to the side bar, and its size also sets the bar's height.
     */
    private ArrayList<Character> letters = new ArrayList<Character>();
    private ImageView backIcon;
    private TextView titleName;
    /** 取消 */
    private TextView tvCancel;
    /** 搜索输入框 */
    private EditText et1;
    private ScrollView svRoot;
    private RelativeLayout llAdd;
    private TextView rigthTv;

    /**
     * Shows the filterData results through mySearchedAdapter; it is hidden while the search text
     * is empty.
     */
    private MyListView gp_seafriend_list;

    private mySearchedAdapter mySearchedAdapter;

    /**
     * Current user from GpApplication; its id selects whose friends are loaded.
     */
    private UserInfo self;

    /**
     * Master friend list. Checked flags live on its entries, and both adapters count them here. It
     * is replaced by the database result at the end of onCreate, so SortAdapter sees the friends
     * only after onResume passes the list on.
     */
    private List<UserInfo> userList;

    private List<UserInfo> userList1;
    private GroupDao groupdao;
    private UserInfoDao userDao;
    /**
     * Sender identity for forwarded messages: id, name and head id all come from it.
     */
    private UserInfo selfInfo;
    /**
     * Intent extra "id" naming the current chat. onResume calls startsWith on it, so it must be
     * present. A value not starting with "G" is taken as a friend id, and that friend is left out
     * of the list.
     */
    private String id_2;
    /**
     * Message being forwarded, from the intent extra "messageInfo". transmit reads its text and
     * sub type and also overwrites its message type.
     */
    private MessageInfo info;
    private List<Bean> hisList;
    private SeqNumberDao seqNumberDao;
    private GroupDao groupDao;
    private UserInfoDao userInfoDao;

    @Override
    protected void onResume() {
        // Cleared first so that letters from an earlier resume never linger.
        letters.clear();
        if (userList.size() == 0) {
            tvHaveNoFriend.setVisibility(View.VISIBLE);
        } else {
            tvHaveNoFriend.setVisibility(View.GONE);
        }
        // In a one-to-one chat, the friend already being chatted with is removed from the choices.
        // Only the first match is removed, and the break stops the index loop right after the
        // removal.
        if(!id_2.startsWith("G")){
            for(int i=0; i<userList.size(); i++){
                if(userList.get(i).getId().equals(id_2)){
                    userList.remove(i);
                    break;
                }
            }
        }
        // A comparator failure is caught, and the list then stays in its current order.
        try {
            Collections.sort(userList, pinyinComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reapplies the current search text so that the results reflect the reloaded list.
        filterData(et1.getText().toString());
        // Hands the current userList to SortAdapter; this is where the list loaded in onCreate
        // first reaches it.
        adapter.updateListView(userList);

        for (int i = 0; i < userList.size(); i++) {
            try {
                // getfrist gives "#" for a non-letter start. If it throws, or returns null so that
                // toUpperCase fails, the catch skips that friend and it adds no letter.
                char letter = getfrist(userList.get(i).getName()).toUpperCase().charAt(0);
                if (!letters.contains(letter))
                    letters.add(letter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        sideBar.setLetters(letters);
        sideBar.invalidate();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        ViewGroup.LayoutParams params = sideBar.getLayoutParams();
        // The bar takes 80% of screen height scaled by letters out of 24. For example, a 2000 px
        // screen with 12 letters gives 1600 × 0.5 = 800 px.
        params.height = (int) ((height * 0.8) * (1.0 * letters.size() / 24.0));
        sideBar.setLayoutParams(params);

        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_creategroup);

        // findView must run before addListener, because addListener uses backIcon, which findView
        // assigns.
        findView();
        addListener();

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        seqNumberDao=SeqNumberDao.getInstance(this);
        groupDao = GroupDao.getDBProxy(mContext);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        self = GpApplication.getInstance().selfInfo;
        // Starts empty so that both adapters can be built now; the real friends are loaded at the
        // end of this method.
        userList = new ArrayList<UserInfo>();
        adapter = new SortAdapter(userList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(this);

        id_2 = getIntent().getStringExtra("id");
        info = (MessageInfo) (getIntent().getSerializableExtra("messageInfo"));
        selfInfo = GpApplication.getInstance().selfInfo;
        groupdao = GroupDao.getDBProxy(mContext);
        userDao = UserInfoDao.getDBProxy(mContext);
        gp_seafriend_list = (MyListView) findViewById(R.id.gp_seafriend_list);

        userList1=new ArrayList<UserInfo>();

        mySearchedAdapter = new mySearchedAdapter(userList);
        gp_seafriend_list.setAdapter(mySearchedAdapter);
        gp_seafriend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                mySearchedAdapter.setCheckBox(position);
            }
        });

        // The separate friend-search row of this shared layout is not used on this screen.
        findViewById(R.id.rl_searchfriend).setVisibility(View.GONE);
        svRoot = (ScrollView) findViewById(R.id.sv_root);
        rigthTv = (TextView) findViewById(R.id.rightTv);
        // The bare "确定" label doubles as the "nothing checked" state that onClick tests before
        // forwarding.
        rigthTv.setText("确定");
        rigthTv.setOnClickListener(this);

        // Loads the current user's friends, then clears every checked flag so that the screen
        // opens with nothing selected.
        userList = userInfoDao.findFriend(self.getId());
        for(UserInfo user:userList){
            user.setChecked(false);
        }
    }

    private void findView() {
        findViewById(R.id.tv_other).setVisibility(View.GONE);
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
        titleName.setText("选择好友");

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // A touched letter maps to the first list index with that letter. The +1 skips the header
        // row, and -1 (no such friend) leaves the list where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position + 1);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.lv_group);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        sortListView.setLayoutParams(params);

        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        // Every keystroke refilters through filterData, including clearing the text, which hides
        // the results.
        et1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                filterData(s.toString());
            }
        });

        // The search box and the cancel button split the screen width 81.25% / 18.75%. For
        // example, 1080 px gives 877 px and 202 px after truncation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ViewGroup.LayoutParams etParams = et1.getLayoutParams();
        etParams.width = (int) ((width * 0.8125));
        et1.setLayoutParams(etParams);
        ViewGroup.LayoutParams cancelParams = tvCancel.getLayoutParams();
        cancelParams.width = (int) ((width * 0.1875));
        tvCancel.setLayoutParams(cancelParams);

    }

    private void addListener() {
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // Leaves search mode by closing the keyboard and hiding the search panel, keeping the
        // typed text.
        if (id == R.id.bt_add) {

            KeyBoardUtil.closeKeyboard(et1, this);
            llAdd.setVisibility(View.GONE);
        } else if (id == R.id.tv_cancel) {
            // Clearing the text fires onTextChanged, so filterData("") also hides the result list.
            et1.setText("");
            tvNoresult.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyboard(et1, this);
            llAdd.setVisibility(View.GONE);
        } else if (id == R.id.backIcon) {
            KeyBoardUtil.closeKeyboard(et1, this);
            finish();
        } else if (id == R.id.rightTv) {
            // Text other than the bare "确定" means setCheckBox appended a count, so at least one
            // friend is checked. Every checked entry of userList is then forwarded.
            if (!rigthTv.getText().toString().equals("确定")) {
                for (UserInfo user : userList) {
                    if (user.isChecked()) {
                        transmit(user);
                    }
                }

                KeyBoardUtil.closeKeyboard(et1, this);

                // Returns result code 1 with the launching intent before closing.
                setResult(1, getIntent());
                Toast.makeText(this, "转发成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void transmit(Bean target) {
        String senderID = selfInfo.getId();
        String receiveID = target.getId();
        // The session name is computed with type 8 for every target, before the group check below.
        target.setSessionName(CommonUtil.MessageSessionName(8, senderID, receiveID));
        byte cmdID;
        // For an id starting with "G", the message type becomes 10, the command becomes 12, and
        // the "G" is cut off the target's own id. info1 is the same object as info, so the new
        // type is written into the shared message.
        if (target.getId().startsWith("G")) {
            MessageInfo info1 = info;
            info1.setMsgType(10);

            target.setId(target.getId().substring(1));

            cmdID = 12;
        } else {
            MessageInfo info1 = info;
            info1.setMsgType(9);

            cmdID = 8;

        }
        // Copies the text and sub type of the forwarded message into a new message sent from the
        // current user to the target. Its type is taken from info right after it was set above.
        MessageInfo newInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(), target.getId(), target.getName(),
                info.getMsg(), getTime(), selfInfo.getId(), true, info.getSubType());
        newInfo.setMsgType(info.getMsgType());
        newInfo.setSelfInfo(true);
        newInfo.setUin(target.getId());
        newInfo.setSessionName(target.getSessionName());
        newInfo.setSendHeadid(selfInfo.getHeadID());
        // The random number is passed to the send task too, pairing the stored packet with the
        // task that sends it.
        newInfo.setRandomNum(CommonUtil.createRandom());
        newInfo.setSendState(MessageInfo.SENDSTATE.SENDING);

        // The task sends the forwarded text under the target id, with the name chosen by nickname
        // as the sender's display name.
        CMD_SendText_TaskWrapper wrapper = new CMD_SendText_TaskWrapper(cmdID, target.getId(), newInfo.getRandomNum(),
                nickname(target), info.getMsg(), (byte) info.getSubType()){
            @Override
            public void onOK() {
            }

            @Override
            public void onError() {
            }
        };
        // Queues the network send first, then stores the packet locally as still sending.
        MarsServiceProxy.send(wrapper);
        GpApplication.getInstance().getMessageSaver().addPacket(newInfo);
    }

    @Override
    public void processMessage(Message msg) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Position 0 is the search header row and is never toggled.
        if(position>0)adapter.setCheckBox(position);
    }

    /**
     * Builds the session name for a command id and the sender and receiver ids.
     */
    public static String MessageSessionName(byte cmdid, String senderId, String receiveId) {
        String sessionName;
        String sendId = senderId;
        // Command 8 is a one-to-one session. An id starting with "P" always goes after "F2P_" and
        // the other id; otherwise the two ids are ordered so that both sides get one name. For
        // example, sender "A1" and receiver "B2" give "F2F_A1_B2", and swapping them gives the
        // same. Both ids must be non-empty, or substring throws.
        if (cmdid == 8) {
            String receiveyName = receiveId;
            if (receiveyName.substring(0, 1).equals("P")) {
                receiveyName = "F2P_" + sendId + "_" + receiveyName;
            } else if (sendId.substring(0, 1).equals("P")) {
                receiveyName = "F2P_" + receiveyName + "_" + sendId;
            } else {
                if (sendId.compareTo(receiveyName) < 0) {
                    receiveyName = "F2F_" + sendId + "_" + receiveyName;
                } else {
                    receiveyName = "F2F_" + receiveyName + "_" + sendId;
                }
            }
            sessionName = receiveyName;
        } else if (cmdid == 12) {
            String receiverId = receiveId;
            if (!receiverId.substring(0, 1).equals("D") && !receiverId.substring(0, 1).equals("Z")
                    && !receiverId.substring(0, 1).equals("P") && !receiverId.substring(0, 1).equals("N")) {
                receiverId = "G" + receiverId;
            }
            sessionName = receiverId;
        } else {
            return null;
        }
        return sessionName;
    }

    /**
     * Caches a row's views in its tag so that recycled rows skip findViewById. Both adapters use
     * it, though the search list keeps tvLetter hidden.
     */
    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        ImageView ivHead;
        CheckBox ck;
    }

    /**
     * Lists all friends behind one header row holding a search box, which is why counts and
     * positions are shifted by one against the data list.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<UserInfo> list = null;
        LayoutInflater mInflater = LayoutInflater.from(TransmitToFriendActivity.this);
        @SuppressWarnings("unused")
        private int totalSize = 0;

        public SortAdapter(List<UserInfo> list) {
            this.list = list;
            totalSize = list.size();
        }

        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no list, only the header row is shown.
            if (list == null) {
                return 1;
            }
            return this.list.size() + 1;

        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return null;
            } else {
                return list.get(position - 1);
            }
        }
        /**
         * Takes a ListView position, so position - 1 indexes the data list. The friend with that
         * id is toggled in userList, and all checked friends there are counted. With none checked,
         * the button is disabled and shows the bare "确定"; otherwise it shows the count, for
         * example "确定(2)".
         */
        public void setCheckBox(int position) {
            int count = 0;
            for (UserInfo user : userList) {
                if(user.getId().equals(list.get(position-1).getId())){
                    user.setChecked(!user.isChecked());
                }
                if (user.isChecked()) {
                    count++;
                }
            }
            if (count == 0) {
                rigthTv.setEnabled(false);
                rigthTv.setTextColor(getResources().getColor(R.color.gp_txt_gray));
                rigthTv.setText("确定");
            } else {
                rigthTv.setEnabled(true);
                rigthTv.setTextColor(getResources().getColor(R.color.gp_white1));
                rigthTv.setText("确定(" + String.valueOf(count) + ")");
            }
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The header is inflated anew on every call. The two view types stop recycled friend
            // rows from being reused for it.
            if (getItemViewType(position) == 0) {
                convertView = mInflater.inflate(R.layout.gp_item_search, null);
                EditText et = (EditText) convertView.findViewById(R.id.gp_group_name_search);
                et.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Tapping the header's search box while the panel is hidden opens search
                        // mode: the results area is hidden, the panel is shown, and et1 gets focus
                        // and the keyboard.
                        if (llAdd.getVisibility() == View.GONE) {
                            svRoot.setVisibility(View.GONE);
                            llAdd.setVisibility(View.VISIBLE);

                            btAdd.setVisibility(View.VISIBLE);
                            gp_seafriend_list.setVisibility(View.GONE);
                            et1.requestFocus();
                            KeyBoardUtil.openKeyboard(et1, TransmitToFriendActivity.this);
                        }
                    }
                });
            } else if (getItemViewType(position) == 1) {
                // Converts the ListView position to a data index by dropping the header row.
                final int position1 = position - 1;
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(TransmitToFriendActivity.this).inflate(
                            R.layout.gp_item_transmit_to_friend, null);
                    holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvLetter = (TextView) convertView.findViewById(R.id.header);
                    holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (list.get(position1).isChecked()) {
                    holder.ck.setChecked(true);
                } else {
                    holder.ck.setChecked(false);
                }

                // A letter heading is shown only on the first friend of its letter. For example,
                // in the order Adam, Alice, Bob, index 1 maps to 'A', whose first index is 0, so
                // Alice shows no heading while Bob does.
                int section = getSectionForPosition(position1);

                if (position1 == getPositionForSection(section)) {
                    holder.tvLetter.setVisibility(View.VISIBLE);
                    try {
                        holder.tvLetter.setText(getfrist(list.get(position1).getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.tvLetter.setVisibility(View.GONE);
                }
                final String head = list.get(position1).getHeadID();
                ImageLoader.getInstance().displayImage(head, holder.ivHead, CommonUtil.Headoptions,
                        null);
                holder.tvName.setText(list.get(position1).getName());
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Takes a data index and returns the first letter's char code, '#' for a non-letter start,
         * or 0 when getfrist fails.
         */
        @Override
        public int getSectionForPosition(int position) {
            try {
                return getfrist(list.get(position).getName()).charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Linear scan returning the first data index whose uppercased letter equals section, or -1
         * if none match.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0, length = list.size(); i < length; i++) {
                try {
                    if (getfrist(list.get(i).getName()).toUpperCase().charAt(0) == section) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        @SuppressWarnings("unused")
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }
    }

    /**
     * Converts only the name's first character to pinyin and returns its first letter in
     * uppercase, or "#" when that letter is outside A-Z. It returns null when the pinyin is null
     * or empty. An empty name makes substring throw, which callers catch.
     */
    public String getfrist(String name) throws Exception {
        CharacterParser parser = new CharacterParser();
        String pinyin = parser.getSelling(name.substring(0, 1));
        String sortString = null;
        if (pinyin != null && !"".equals(pinyin)) {
            sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
        }
        return sortString;

    }

    /**
     * 搜索结果列表
     */
    public class mySearchedAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Holds the filterData matches. These are the same UserInfo objects as in userList, so a
         * flag set here shows in the full list too.
         */
        private List<UserInfo> list = null;
        LayoutInflater mInflater = LayoutInflater.from(TransmitToFriendActivity.this);
        @SuppressWarnings("unused")
        private int totalSize = 0;

        public mySearchedAdapter(List<UserInfo> list) {
            this.list = list;
            totalSize = list.size();
        }

        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * No header row here, so position indexes the list directly. The new state is the opposite
         * of this entry's current flag; it is applied to the friend with the same id in userList,
         * and every checked friend is counted for the button label.
         */
        public void setCheckBox(int position) {
            boolean isCheck = !list.get(position).isChecked();
            int count = 0;
            for (UserInfo user : userList) {
                if (user.getId().equals(list.get(position).getId())) {
                    user.setChecked(isCheck);
                }
                if (user.isChecked()) {
                    count++;
                }
            }
            if (count == 0) {
                rigthTv.setEnabled(false);
                rigthTv.setTextColor(getResources().getColor(R.color.gp_txt_gray));
                rigthTv.setText("确定");
            } else {
                rigthTv.setEnabled(true);
                rigthTv.setTextColor(getResources().getColor(R.color.gp_white));
                rigthTv.setText("确定(" + String.valueOf(count) + ")");
            }
            // Also sets the entry itself, then refreshes both lists so that the full list's
            // checkboxes match.
            list.get(position).setChecked(isCheck);
            notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TransmitToFriendActivity.this).inflate(
                        R.layout.gp_item_transmit_to_friend, null);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.tvLetter = (TextView) convertView.findViewById(R.id.header);
                // Hidden once when the row is built, so search results never show a letter
                // heading.
                holder.tvLetter.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (list.get(position).isChecked()) {
                holder.ck.setChecked(true);
            } else {
                holder.ck.setChecked(false);
            }
            String head = list.get(position).getHeadID();
            ImageLoader.getInstance().displayImage(head, holder.ivHead, CommonUtil.Headoptions, null);
            holder.tvName.setText(list.get(position).getName());
            return convertView;
        }

        @Override
        public int getSectionForPosition(int position) {
            try {
                return getfrist(list.get(position).getName()).charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0, length = list.size(); i < length; i++) {
                try {
                    if (getfrist(list.get(i).getName()).toUpperCase().charAt(0) == section) {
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
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    private void filterData(String filterStr) {
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();
        // With empty text, the result list is hidden and the search button is shown, and the
        // method returns without updating mySearchedAdapter. Its old results stay in it, out of
        // sight.
        if (TextUtils.isEmpty(filterStr)) {
            tvNoresult.setVisibility(View.GONE);
            gp_seafriend_list.setVisibility(View.GONE);
            svRoot.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
            return;
        } else {
            gp_seafriend_list.setVisibility(View.VISIBLE);
            // A visible search button marks the panel's initial state, so the first non-empty text
            // swaps it for the results area.
            if (btAdd.getVisibility() == View.VISIBLE) {
                btAdd.setVisibility(View.GONE);
                svRoot.setVisibility(View.VISIBLE);
            }

            filterDateList.clear();

            for (UserInfo sortModel : userList) {
                String name = sortModel.getName();
                // A friend matches when the name contains the text or the name's pinyin spelling
                // starts with it; both tests are case-sensitive. For example, "Li" matches "Li
                // Ming" through contains.
                if (name.contains(filterStr)
                        || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // The empty-result notice shows only for non-empty text that matched nothing.
        if (filterDateList.size() == 0) {
            tvNoresult.setVisibility(View.VISIBLE);
        } else {
            tvNoresult.setVisibility(View.GONE);
        }
        mySearchedAdapter.updateListView(filterDateList);
    }
    private String nickname(Bean bean){
        // Drops the first character of the session name, so that "G123" becomes "123", and looks
        // up the current user's nickname under that id. When none is found, the user's own name is
        // used.
        String sessionId = bean.getSessionName().substring(1, bean.getSessionName().length());
        String nickName = GroupDao.getDBProxy(this).findNickName(sessionId, selfInfo.getId(), selfInfo.getId());
        if(nickName!=null){
            return nickName;
        }
        return selfInfo.getName();
    }

}
