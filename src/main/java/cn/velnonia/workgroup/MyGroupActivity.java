/*
 * Shows the user's groups as a list sorted by pinyin, with a letter side bar that jumps to a
 * section and a search box that filters the rows. onCreate loads the groups from GroupDao, sorts
 * them and gives them to SortAdapter. filterData builds a filtered, re-sorted list and swaps it
 * into that same adapter. Sections are keyed by the letter getfrist derives from a group name, and
 * a row shows its letter header only when it is the first row of its section. Tapping a type-10
 * group clears its unread counts, stores its session as the current one and opens the group chat
 * for a result.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.SplitDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SessionRead_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.DialogUtil;
import cn.velnonia.tools.GroupPinyinComparator;
import cn.velnonia.widget.CharacterParser;
import cn.velnonia.widget.SideBar;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的群组列表
 */
public class MyGroupActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static String TAG = "ContactsActivity";

    private TextView titleName, rightTv;
    private ImageView backIcon;
    private ListView sortListView;
    /**
     * 弹窗显示在中间的字母
     **/
    private TextView dialog;
    private GroupPinyinComparator pinyinComparator;
    /**
     * 搜索框
     **/
    private EditText mClearEditText;
    private CharacterParser characterParser;
    private SideBar sideBar;
    private SortAdapter adapter;

    private UserInfo self;

    private SeqNumberDao seqNumberDao;
    private DatabaseHelper dbhelper;
    private UserInfoDao userInfoDao;
    private GroupDao groupDao;
    private ArrayList<Group> groupList;

    private SplitDialog sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_my_group);
        init();
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new GroupPinyinComparator();
        seqNumberDao = SeqNumberDao.getInstance(this);
        sd = DialogUtil.createCustomSplitDialog(this, R.array.gp_group_quit);
        groupDao = GroupDao.getDBProxy(mContext);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        dbhelper = DatabaseHelper.getInstance(mContext);
        self = GpApplication.getInstance().selfInfo;
        // The cast requires the DAO to return an ArrayList; the same list object is later reused
        // as the unfiltered data.
        groupList = (ArrayList<Group>) groupDao.findGroup0(self.getId());
        // 对集合进行排序
        try {
            // A failing comparison is caught and printed, which leaves the list in the order the
            // DAO returned it.
            Collections.sort(groupList, pinyinComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new SortAdapter(groupList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(this);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void init() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The side bar shows the touched letter in the centered dialog view.
        sideBar.setTextView(dialog);
        /** 设置右侧触摸监听 */
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        rightTv = (TextView) findViewById(R.id.rightTv);
        // The title bar's right button is hidden on this screen, so only backIcon's click does
        // anything in onClick.
        rightTv.setVisibility(View.GONE);
        mClearEditText = (EditText) findViewById(R.id.et_search);
        titleName.setText("我的群组");
        rightTv.setBackgroundResource(R.drawable.gp_fzz);
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.backIcon) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        if (((AdapterView<?>) parent).getAdapter().getItem(position) != null) {
            Bean p = (Bean) ((AdapterView<?>) parent).getAdapter().getItem(position);
            // Unread and urgent counts are cleared on the bean that is passed to the chat screen.
            p.setReceiveMsgNo(0);
            p.setUrgencyMsgNo(0);
            String seq = null;
            // The group's session is "G" plus its id, as its rows are stored; it is saved as the
            // session shown, so the chat takes its live messages.
            p.setSessionName("G" + p.getId());
            GpApplication.getInstance().dataHelper.putString("sessionName", p.getSessionName());
            // Only type 10 opens a chat; other items just get their counters cleared and their
            // session name stored.
            if (p.getType() == 10) {
                try {
                    Intent intent = new Intent(this, RtxGroupActivity.class);
                    String pId = p.getId();
                    // A leading "G" is stripped from the bean's id, so "G123" becomes "123"; the
                    // session name set above is not rebuilt from the stripped id.
                    if (pId.startsWith("G")) {
                        int index = pId.indexOf("G");
                        seq = pId.substring(index + 1);
                        p.setId(seq);
                    }
                    //最大
                    int maxseq = seqNumberDao.selectMax(self.getId(), p.getSessionName());
                    //最新
                    int newseq = GpApplication.getInstance().dbhelper.selectNewSeq(self.getId(), p.getSessionName());
                    String[] sessionAndSeq = new String[]{p.getSessionName(),
                            String.valueOf(maxseq)};
                    if (maxseq == newseq) {
                        //未读短信
                        CMD_SessionRead_TaskWrapper cmd = new CMD_SessionRead_TaskWrapper(sessionAndSeq[0]);
                        MarsServiceProxy.send(cmd);
                        intent.putExtra("Bean", p);
                        startActivityForResult(intent, 5);
                    } else {
                        intent.putExtra("Bean", p);
                        intent.putExtra("seq", maxseq);
                        startActivityForResult(intent, 5);
                    }
                } catch (Exception e) {
                    // If anything above throws, the chat opens the simpler way: the id is stripped
                    // as before, the session is always marked read, and no "seq" extra is passed.
                    Intent intent = new Intent(this, RtxGroupActivity.class);
                    String pId = p.getId();
                    if (pId.startsWith("G")) {
                        int index = pId.indexOf("G");
                        seq = pId.substring(index + 1);
                        p.setId(seq);
                    }
                    int maxseq = GpApplication.getInstance().dbhelper.findmaxseq(self.getId(), seq, 10);
                    String[] sessionAndSeq = new String[]{p.getSessionName(),
                            String.valueOf(maxseq)};
                    CMD_SessionRead_TaskWrapper cmd = new CMD_SessionRead_TaskWrapper(sessionAndSeq[0]);
                    MarsServiceProxy.send(cmd);
                    intent.putExtra("Bean", p);
                    startActivityForResult(intent, 5);
                }
            }
        }
    }

    /**
     * Builds a session id from a message type and two user ids; types other than 8 and 12 return
     * null, and an empty id throws from substring.
     */
    public static String MessageSessionName(byte msgType, String fromUserId, String toUserId) {
        String id = null;
        if (msgType == 8) {// 单聊
            // In a one-to-one chat, if either side starts with "P", the result is "F2P_", then the
            // other user, then the "P" id. This holds whichever side sent the message.
            if (toUserId.substring(0, 1).equals("P")) {// F2P_发送方userId_公众号id
                id = "F2P_" + fromUserId + "_" + toUserId;
            } else {
                if ((fromUserId.substring(0, 1)).equals("P")) {
                    id = "F2P_" + toUserId + "_" + fromUserId;
                } else if (fromUserId.compareTo(toUserId) < 0) {
                    id = "F2F_" + fromUserId + "_" + toUserId;
                } else {
                    id = "F2F_" + toUserId + "_" + fromUserId;
                }
            }
        } else if (msgType == 12) {// 群会话
            // Group-type ids starting with D, Z, P or N are used as they are; any other id gets
            // "G" in front, for example "123" becomes "G123".
            if (toUserId.substring(0, 1).equals("D") || toUserId.substring(0, 1).equals("Z")
                    || toUserId.substring(0, 1).equals("P") || toUserId.substring(0, 1).equals("N")) {
                id = toUserId;
            } else {
                id = "G" + toUserId;
            }
        }
        return id;
    }

    /**
     * 获取首字母
     *
     * @param str
     * @return
     * @throws Exception
     */
    public String getfrist(String str) throws Exception {
        String letter = null; // 首字母
        String frist = null; // 获取第一个汉字的拼音
        frist = new CharacterParser().getSelling(str.substring(0, 1));
        if (frist != null && !"".equals(frist)) {
            String strFirst = frist.substring(0, 1).toUpperCase();
            if (strFirst.matches('[' + "A-Z" + ']')) {
                letter = strFirst.toUpperCase();
            } else {
                letter = "#";
            }
        }
        return letter;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<Group> filterDateList = new ArrayList<Group>();

        // An empty query shows the full, unfiltered list object again.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = groupList;
        } else {
            filterDateList.clear();
            for (Group sortModel : groupList) {
                String name = sortModel.getName();
                // A group matches if its name contains the query, or if the pinyin of its whole
                // name starts with the query; both tests are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        try {
            Collections.sort(filterDateList, pinyinComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.updateListView(filterDateList);
    }

    @Override
    public void processMessage(Message msg) {

    }

    static class ViewHolder {
        ImageView ivHead;
        TextView tvLetter;
        TextView tvName;
    }

    /**
     * Adapts a group list to the ListView. Section numbers are the character codes of getfrist's
     * letter, and getSections returns null, so the side bar supplies its own letters.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<Group> list = null;
        private DisplayImageOptions options;

        public SortAdapter(List<Group> list) {
            this.list = list;
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.gp_grouphead)
                    .showImageForEmptyUri(R.drawable.gp_grouphead).showImageOnFail(R.drawable.gp_grouphead)
                    .displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<Group> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup arg2) {
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(MyGroupActivity.this).inflate(R.layout.gp_item_contacts_listview, null);
                viewHolder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name_contacts);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // 根据position获取分类的首字母的Char ASCII值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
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
            String headID =list.get(position). getHeadID();
            // These two head ids are passed to the image loader as a null URI instead of as an
            // image address.
            if(headID.equals("IMAGE_GROUP_DEFAULT")
                    || headID.equals("IMAGE_GROUP_FACE")){
                headID = null;
            }
            ImageLoader.getInstance().displayImage(headID, viewHolder.ivHead,
                    CommonUtil.Groupoptions, null);
            viewHolder.tvName.setText(this.list.get(position).getName());
            return view;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ASCII值
         */
        public int getSectionForPosition(int position) {
            // Stays 0 when getfrist throws or returns null, since the NullPointerException from
            // charAt is caught here.
            int getFrist = 0;
            try {

                getFrist = getfrist(list.get(position).getName()).charAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getFrist;
        }

        /**
         * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Scans from the top on every call, and getView calls it once per shown row. Rows
            // whose letter cannot be worked out are skipped by the catch, so section 0 never
            // matches; such rows return -1 and show no header.
            for (int i = 0; i < getCount(); i++) {
                try {
                    String sortStr = getfrist(list.get(i).getName());
                    char firstChar = sortStr.toUpperCase().charAt(0);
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
         * 获取首字母，非英文字母时返回#
         *
         * @param str
         * @return
         */
        private String getAlpha(String str) {
            // Returns the first character after trimming, in upper case, if it is A to Z, and "#"
            // otherwise; a blank string throws.
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        public Object[] getSections() {
            return null;
        }
    }
}
