/*
 * Lets the user forward the message passed in the "msgInfo" intent extra to a recent conversation,
 * or open a group or friend picker to choose the receiver. onCreate builds the views first and
 * then loads the recent list from DatabaseHelper for the self id and the "id" extra.
 * TransmitAdapter shows that list under two fixed header rows, and filterData matches typed text
 * against the same list to fill SearchedAdapter. Tapping an entry in either list runs onItemClick,
 * which builds a new outgoing MessageInfo, sends it through MarsServiceProxy, hands it to the
 * message saver and closes the screen.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyRecentListView;
import cn.velnonia.custom.ui.RoundAngleImageView;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.widget.CharacterParser;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TransmitActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backs lvRecent. Rows 0 and 1 are fixed header rows, so real entries start at position 2.
     */
    private TransmitAdapter recentListAdapter;

    private MyRecentListView lvRecent;

    private UserInfo selfInfo;
    /**
     * Hidden until the query is non-empty. filterData switches between showing this list and
     * showing btAdd.
     */
    private ListView lvSearched;
    private SearchedAdapter mySearchedAdapter;

    /**
     * The message being forwarded, read from the "msgInfo" extra. onItemClick sets its type and
     * copies its text and subtype into each new message, and both pickers receive it as
     * "messageInfo".
     */
    private MessageInfo info;
    /**
     * The "id" extra. It is the second key of the recent-list query and is passed unchanged to
     * both picker screens.
     */
    private String id_2;

    /**
     * Full recent list loaded in initDatas. filterData searches only this list, so search results
     * are always a subset of it.
     */
    private List<Bean> listdata;
    private EditText et1;
    /**
     * Search overlay. Tapping the header search field shows it; bt_add and tv_cancel hide it.
     */
    private RelativeLayout llAdd;
    private Button btAdd;
    private TextView tvCancel, tvNoresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_transmit);
        // initViews must run before initDatas, because initDatas pushes the loaded list into
        // recentListAdapter, which initViews creates.
        this.initViews();
        this.initDatas();
    }

    private void initViews() {
        tvNoresult = (TextView) findViewById(R.id.tv_noresult);
        // Closes the keyboard tied to et1 before finishing, so it does not stay open over the
        // previous screen.
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                KeyBoardUtil.closeKeyboard(et1, TransmitActivity.this);
                finish();
            }
        });

        lvRecent = (MyRecentListView) findViewById(R.id.lv_recent);
        recentListAdapter = new TransmitAdapter(this, getLayoutInflater(), new ArrayList<Bean>(), getResources());
        lvRecent.setAdapter(recentListAdapter);
        // Both lists share this activity's onItemClick, so picking from recent entries or from
        // search results forwards in the same way.
        lvRecent.setOnItemClickListener(this);

        llAdd = (RelativeLayout) findViewById(R.id.ll_Add);
        btAdd = (Button) findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        lvSearched = (ListView) findViewById(R.id.lv_searched);
        lvSearched.setOnItemClickListener(this);
        mySearchedAdapter = new SearchedAdapter(this, getLayoutInflater(), new ArrayList<Bean>(), getResources());
        lvSearched.setAdapter(mySearchedAdapter);

        et1 = (EditText) findViewById(R.id.gp_group_name_search);
        // Each change reruns filterData with the whole current text. This includes the empty text
        // that tv_cancel sets, which resets the search views.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }

    private void initDatas() {
        // selfInfo supplies the sender id, name and head id for the forwarded copy, and the
        // nickname fallback.
        selfInfo = GpApplication.getInstance().selfInfo;
        info = (MessageInfo) getIntent().getSerializableExtra("msgInfo");
        id_2 = getIntent().getStringExtra("id");
        Log.i("TransmitActivity id", id_2);
        // The result is both the recent adapter's data and the pool that filterData searches.
        listdata = DatabaseHelper.getInstance(this).getTransmitList(GpApplication.getInstance().selfInfo.getId(), id_2);
        recentListAdapter.update(listdata);
    }

    /**
     * Forwards info to the tapped entry, which comes from either list. It builds a fresh
     * MessageInfo rather than resending info itself, fires the send task, stores the copy, and
     * closes the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Tracker.onItemClick(parent, view, position, id);

        // An empty message text stops here: nothing is sent and the screen stays open.
        if("".equals(info.getMsg())){
            return;
        }

        // Null items are the recent list's header rows at positions 0 and 1, which handle their
        // own clicks.
        if (parent.getAdapter().getItem(position) == null) {
            return;
        }
        final Bean target = (Bean) parent.getAdapter().getItem(position);
        byte cmdType;
        // Ids starting with "G" get message type 10 and command 12, and the "G" is cut from the
        // Bean's own id. Every later target.getId() call, including the receiver id and the uin,
        // therefore sees the shortened form; for example "G77" becomes "77". All other ids get
        // command 8 and type 9.
        if (target.getId().startsWith("G")) {
            info.setMsgType(10);
            target.setId(target.getId().substring(1));
            cmdType = 12;
        } else {
            cmdType = 8;
            info.setMsgType(9);
        }
        Log.i("TransmitActivity target.getSessionName()", target.getSessionName());
        Log.i("TransmitActivity selfInfo.getId()", selfInfo.getId());

        Log.i("TransmitActivity", "info.getSubType():" + info.getSubType());

        // Sender fields come from selfInfo, text and subtype from info, and the timestamp from
        // getTime().
        MessageInfo msgInfo = new MessageInfo(
                selfInfo.getId(),
                selfInfo.getName(), target.getId(),
                target.getName(), info.getMsg(),
                getTime(), selfInfo.getId(), true, info.getSubType()
                );
        // info's type was set just above, so this carries 10 or 9 into the copy.
        msgInfo.setMsgType(info.getMsgType());
        msgInfo.setSelfInfo(true);
        msgInfo.setUin(target.getId());
        msgInfo.setSessionName(target.getSessionName());
        msgInfo.setSendHeadid(selfInfo.getHeadID());
        // The same random number goes to the send task below, which ties the stored copy to its
        // network request.
        msgInfo.setRandomNum(CommonUtil.createRandom());
        msgInfo.setSendState(MessageInfo.SENDSTATE.SENDING);

        // The subtype is narrowed to a byte, so values above 127 wrap; for example 200 becomes
        // -56. Both callbacks are empty, so this screen does not react to the send outcome.
        MarsServiceProxy.send(new CMD_SendText_TaskWrapper(cmdType, target.getId(), msgInfo.getRandomNum(), nickname(target), info.getMsg(), (byte) info.getSubType()) {

            @Override
            public void onOK() {

            }

            @Override
            public void onError() {


            }

        });
        // The copy is stored right after the send is issued, still in the SENDING state set above.
        // It does not wait for either callback.
        GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
        KeyBoardUtil.closeKeyboard(et1, this);
        Toast.makeText(this, "转发成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Builds the sender name carried by the send task. The first character of the session name is
     * dropped before the lookup; for example "X12" is looked up as "12". The self id is passed in
     * both remaining arguments. When no nickname is found, the sender's own name is used.
     */
    private String nickname(Bean target) {
        String nickName = GroupDao.getDBProxy(this).findNickName(target.getSessionName().substring(1, target.getSessionName().length()), selfInfo.getId(), selfInfo.getId());
        if (nickName == null) {
            nickName = selfInfo.getName();
        }
        return nickName;
    }

    /**
     * Both buttons close the keyboard and hide the overlay. Cancel also empties et1, which makes
     * the watcher call filterData("") and restore the idle search state.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.bt_add) {
            KeyBoardUtil.closeKeyboard(et1, this);
            llAdd.setVisibility(View.GONE);
        } else if (id == R.id.tv_cancel) {
            et1.setText("");
            tvNoresult.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyboard(et1, this);
            llAdd.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the search results from listdata for the given text and switches between the idle
     * view (btAdd) and the results view (lvSearched, tvNoresult).
     */
    private void filterData(String name) {
        List<Bean> searchGroups = new ArrayList<Bean>();

        // An empty query hides the results list and the no-result text, shows btAdd, and clears
        // the search adapter through update(null).
        if (TextUtils.isEmpty(name)) {
            tvNoresult.setVisibility(View.GONE);
            lvSearched.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
            mySearchedAdapter.update(null);
            return;
        }
        // Only the first non-empty text swaps btAdd for the results list. Later keystrokes find
        // btAdd already GONE and skip this.
        if (btAdd.getVisibility() == View.VISIBLE) {
            btAdd.setVisibility(View.GONE);
            lvSearched.setVisibility(View.VISIBLE);
        }
        searchGroups.clear();
        // match by name or by pinyin prefix
        CharacterParser characterParser = CharacterParser.getInstance();
        String lastName;
        for (Bean contact : listdata) {
            lastName = contact.getName();
            // A contact matches when the query occurs anywhere in its name, or when
            // CharacterParser.getSelling of the name begins with the query. For example, a query
            // of "ab" matches a name that contains "ab" anywhere.
            if (lastName.indexOf(name.toString()) != -1
                    || characterParser.getSelling(lastName).startsWith(name.toString())) {
                searchGroups.add(contact);
            }
        }
        // With zero matches, the no-result text appears while the now empty results list stays
        // visible.
        if (searchGroups.size() == 0) {
            tvNoresult.setVisibility(View.VISIBLE);
        } else {
            tvNoresult.setVisibility(View.GONE);
        }

        mySearchedAdapter.update(searchGroups);
    }

    /**
     * Both pickers are started with request code 0 from the header row. A result code of 1 from
     * either one closes this screen as well.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            finish();
        }

    }

    /**
     * Messages passed to processMessage are ignored here.
     */
    @Override
    public void processMessage(Message msg) {

    }

    /**
     * Adapter for the recent list. Rows 0 and 1 are a search field and a picker row, and every
     * later row shows list_data entry position minus 2 with the same text and icon rules as
     * SearchedAdapter, apart from the type 31 branch that only SearchedAdapter has.
     */
    public class TransmitAdapter extends BaseAdapter {

        protected List<Bean> list_data;
        protected LayoutInflater inflater;
        private String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new java.util.Date());
        /**
         * 定义日历对象
         **/
        Calendar c = Calendar.getInstance();
        private int count = 0, count1 = 0;
        private int listSize = 0;
        private Resources res;
        private Activity activity;

        /**
         * Keeps the given list, but listSize starts at 0, so only the two header rows show until
         * update is called.
         */
        public TransmitAdapter(Activity activity, LayoutInflater inflater,
                               List<Bean> list, Resources res) {
            this.inflater = inflater;
            this.list_data = list;
            this.res = res;
            this.activity = activity;
        }

        public void clear() {
            list_data.clear();
        }


        /**
         * Replaces the list reference and caches its size, which is what getCount reads. A null
         * argument throws at size().
         */
        public void update(List<Bean> data) {
            this.list_data = data;
            this.listSize = this.list_data.size();
            notifyDataSetChanged();
        }

        /**
         * Refills list_data with the map's values in its key iteration order. Neither listSize nor
         * the views are updated here.
         */
        public void addAll(HashMap<String, Bean> map) {
            list_data.clear();
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                Bean bean = map.get(str);
                list_data.add(bean);
            }
        }

        /** 前两行为搜索栏和选择栏 **/
        @Override
        public int getCount() {
            // Adds the two header rows; for example, 5 entries give 7 rows.
            return listSize + 2;
        }

        @Override
        public Object getItem(int position) {
            // Positions 0 and 1 are headers and yield null; position 2 yields list_data.get(0).
            if (position <= 1) {
                return null;
            }
            return list_data.get(position - 2);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 依次加载群成员头像并合成群头像
         *
         * @param urlArray 群成员头像
         * @param icon     显示界面
         */
        public void getArrayImage(final List<String> urlArray, final ImageView icon, final int deep, final ArrayList<Bitmap> imageArray, final String imageKey) {
            // Loads urlArray.get(deep) one at a time. Each callback either recurses with deep + 1
            // or, at the last index, merges the collected bitmaps. For example, three URLs load
            // index 0, then 1, then 2, and the merge runs in the callback for index 2. urlArray
            // must not be empty, which getView checks before the first call.
            ImageLoader.getInstance().loadImage(urlArray.get(deep), CommonUtil.Groupop, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Only successful loads are added. If index 1 of three fails, the merge sees
                    // two bitmaps.
                    imageArray.add(loadedImage);
                    if (deep == urlArray.size() - 1) {
                        Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
                        try {
                            // Cached in memory and on disk under imageKey, so a later getView
                            // finds the merged icon in its memory or disk check instead of loading
                            // the members again.
                            ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
                            ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        icon.setImageBitmap(bitmap);
                    } else {
                        getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // When the last URL fails, whatever loaded earlier is merged. If the merge
                    // gives null, the default group drawable is shown and nothing is cached.
                    if (deep == urlArray.size() - 1) {
                        Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
                        if (bitmap == null) {
                            icon.setImageResource(R.drawable.gp_groups);
                            return;
                        }
                        try {
                            ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
                            ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        icon.setImageBitmap(bitmap);
                    } else {
                        getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
                    }
                }

            });
        }


        /**
         * convertView is ignored, so every call inflates a new row. Position 0 gives the search
         * header, position 1 gives the picker header, and later positions give entry rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            if (position == 0) {
                itemView = getLayoutInflater().inflate(R.layout.gp_item_search, null);
                EditText et = (EditText) itemView.findViewById(R.id.gp_group_name_search);
                et.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Acts only while the overlay is hidden. It shows the overlay with btAdd
                        // and hides the results, then moves focus to the overlay's et1 and opens
                        // the keyboard there.
                        if (llAdd.getVisibility() == View.GONE) {
                            llAdd.setVisibility(View.VISIBLE);
                            btAdd.setVisibility(View.VISIBLE);
                            lvSearched.setVisibility(View.GONE);
                            et1.requestFocus();
                            KeyBoardUtil.openKeyboard(et1, TransmitActivity.this);

                        }
                    }
                });
            } else if (position == 1) {
                itemView = getLayoutInflater().inflate(R.layout.gp_item_transmit_select, null);
                itemView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Both pickers receive info as "messageInfo" and id_2 as "id". The result
                        // arrives in onActivityResult.
                        Intent intent = new Intent(TransmitActivity.this, TransmitToGroupActivity.class);
                        intent.putExtra("messageInfo", info);
                        intent.putExtra("id", id_2);
                        startActivityForResult(intent, 0);
                    }
                });
                itemView.findViewById(R.id.rl_friend).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        Intent intent = new Intent(TransmitActivity.this, TransmitToFriendActivity.class);
                        intent.putExtra("messageInfo", info);
                        intent.putExtra("id", id_2);
                        startActivityForResult(intent, 0);

                    }
                });
                TextView tv = (TextView) itemView.findViewById(R.id.tv);
                // getCount() == 2 means listSize is 0, so the label above the entries is hidden
                // when there are no recent entries.
                if (getCount() == 2) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
            } else {

                /**创建视图持有对象**/
                final ViewHolder viewHolder = new ViewHolder();
            /**根据自定义的Item布局加载布局**/
                itemView = inflater.inflate(R.layout.gp_item_transmit, null);

            /**头像**/
                viewHolder.icon = (RoundAngleImageView) itemView.findViewById(R.id.icon);

            /**未读消息数量**/
                viewHolder.unreadmsg = (TextView) itemView.findViewById(R.id.unreadmsg);

                viewHolder.nodisturbeUnreadMsg = (TextView) itemView.findViewById(R.id.gp_nodisturbe_unreadmsg);

                viewHolder.nodisturbeUnreadMsg.setVisibility(View.GONE);

                viewHolder.unreadmsg.setVisibility(View.GONE);
            /**更新消息时间**/
                viewHolder.lastMsgTime = (TextView) itemView.findViewById(R.id.lastMsgTime);

                viewHolder.lastMsgTime.setVisibility(View.GONE);

            /**Item标题**/
                viewHolder.text1 = (TextView) itemView.findViewById(android.R.id.text1);

            /**Item内容**/
                viewHolder.text2 = (TextView) itemView.findViewById(android.R.id.text2);
                viewHolder.text2.setMaxEms(12);
                viewHolder.text2.setEllipsize(TextUtils.TruncateAt.END);
            /**背景颜色**/
                viewHolder.itemBg = (RelativeLayout) itemView.findViewById(R.id.relativeItem);

                viewHolder.noDisturbe = (ImageView) itemView.findViewById(R.id.go_isnodisturbe);

            /**将ViewHolder绑定到视图**/
                itemView.setTag(viewHolder);

                // getItem subtracts two, so row 2 shows list_data entry 0.
                final Bean entity = (Bean) getItem(position);

                viewHolder.text1.setText(entity.getName());

                // For id "00001", a last message that contains "http" and either bracketed marker
                // is replaced by its second "|"-separated field; for example "a|b|c" becomes "b".
                // The Bean itself is changed, so later redraws show the shortened text.
                if (entity.getId().equals("00001") && entity.getLast_msg() != null && entity.getLast_msg().contains("http") && (entity.getLast_msg().contains("[专报]") || entity.getLast_msg().contains("[链接]"))) {
                    entity.setLast_msg(entity.getLast_msg().split("\\|", -1)[1]);
                }

                String last_msg = entity.getLast_msg();

                // An isTop of 1 picks the pinned background and 0 the normal one. Any other value
                // keeps the layout's background.
                if (entity.getIsTop() == 1) {
                    viewHolder.itemBg.setBackgroundResource(R.drawable.gp_contact_list_item_bg_istop_selector);
                } else if (entity.getIsTop() == 0) {
                    viewHolder.itemBg.setBackgroundResource(R.drawable.gp_contact_list_item_bg_selector);
                }

                if (last_msg != null) {
                    // The text is parsed as HTML, and browGetter turns numeric img sources into
                    // emoticons.
                    viewHolder.text2.setText(Html.fromHtml(last_msg, browGetter, null));
                } else {
                    viewHolder.text2.setText("");
                }
                // Type 27 rows are hidden and their text is replaced by a fixed notice. The icon
                // is still set below in the type 27 branch.
                if (entity.getType() == 27) {
                    viewHolder.itemBg.setVisibility(View.GONE);
                    viewHolder.text2.setText("系统自动为您的组织创建的群，群内成员未经验证，请谨慎加入。");
                }

                // Defaults to the empty string, so the "http" check and the display calls never
                // receive null.
                String headID = "";

                if (entity.getHeadID() != null) {
                    headID = entity.getHeadID();
                }


                // Types 9, 3, 5 and 7 show a user avatar from headID. Id "00001" instead hides its
                // row and uses the system head options with an empty uri.
                if (entity.getType() == 9 || entity.getType() == 3 || entity.getType() == 5 || entity.getType() == 7) {
                    if (entity.getId().equals("00001")) {
                        viewHolder.itemBg.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage("", viewHolder.icon, CommonUtil.sysheadoptions);
                    } else {
                        ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.UserInfooptions);
                    }
                } else if (entity.getType() == 10) {
                    try {
                        // The group is found by the entry id without its first character. A G_type
                        // of "C" uses the Cropoptions display options.
                        if (GroupDao.getDBProxy(activity).findGroup(GpApplication.getInstance().selfInfo.getId(), entity.getId().substring(1)) != null) {
                            if (GroupDao.getDBProxy(activity).findGroup(GpApplication.getInstance().selfInfo.getId(), entity.getId().substring(1)).getG_type().equals("C")) {
                                ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Cropoptions);
                            } else {
                                // A headID containing "http" is loaded directly. Otherwise a
                                // composite icon is used, taken from the memory cache, then the
                                // disk cache, then built from member heads.
                                if (headID.contains("http")) {
                                    ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Groupoptions);
                                } else {
                                    // The default drawable is set first, so the row shows an icon
                                    // while the cache lookups or member loads run.
                                    viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));

                                    //显示由群成员头像合成的群头像
                                    final ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>();
                                    String imageKey = null;
                                    Bitmap memoryIcon = null;
                                    try {
                                        // An exception while building the key or reading memory
                                        // leaves memoryIcon null, so the lookup continues with the
                                        // disk cache.
                                        imageKey = BitmapUtil.imagekey(activity, entity.getId().substring(1, entity.getId().length()));
                                        memoryIcon = ImageLoader.getInstance().getMemoryCache().get(imageKey);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //图片在内存缓存中是否存在
                                    if (memoryIcon != null) {
                                        viewHolder.icon.setImageBitmap(memoryIcon);
                                    } else {
                                        //检查图片是否存在本地缓存
                                        File file = ImageLoader.getInstance().getDiskCache().get(imageKey);
                                        // A disk file is used only if it exists and is non-empty.
                                        if (file != null && file.exists() && file.length() > 0) {
                                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                            viewHolder.icon.setImageBitmap(bitmap);
                                        } else {
                                            ArrayList<String> list = BitmapUtil.getlistHead(activity, entity.getId().substring(1, entity.getId().length()));
                                            // A group with no member heads keeps the default
                                            // drawable and starts no loads.
                                            if (list.size() == 0) {
                                                viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));
                                            } else {
                                                getArrayImage(list, viewHolder.icon, 0, imageArray, imageKey);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));
                        }
                    } catch (Exception e) {
                        // Any exception in the group branch falls back to the default group
                        // drawable.
                        e.printStackTrace();
                        viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));
                    }
                } else if (entity.getType() == 16) {
                    ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Groupoptions);
                } else if (entity.getType() == 21) {
                    // Type 21 rows are hidden, like the "00001" rows, and get the system notice
                    // options.
                    viewHolder.itemBg.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("", viewHolder.icon, CommonUtil.sysNoticoptions);
                } else if (entity.getType() == 27) {
                    ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Cropoptions);
                } else {
                    // All remaining types get the system notice options with an empty uri.
                    ImageLoader.getInstance().displayImage("", viewHolder.icon, CommonUtil.sysNoticoptions);
                }
            }
            return itemView;
        }

        /**
         * Holds one row's views. getView fills a fresh one on each call and stores it as the row's
         * tag.
         */
        class ViewHolder {
            TextView text1, text2, lastMsgTime, unreadmsg, nodisturbeUnreadMsg;
            RoundAngleImageView icon;

            RelativeLayout itemBg;

            ImageView noDisturbe;

        }

        /**
         * 解析表情并显示到TextView控件
         **/
        private Html.ImageGetter browGetter = new Html.ImageGetter() {

            @SuppressWarnings("deprecation")
            public Drawable getDrawable(String source) {
                int id;
                try {
                    id = Integer.parseInt(source);
                } catch (NumberFormatException e) {
                    return null;
                }
                // Rejects zero and negative numbers before the resource arithmetic below.
                if (id < 1) {
                    return null;
                }
                Drawable d;
                try {
                    // Emoticons are looked up by number from gp_f001, which relies on the gp_fNNN
                    // drawables having consecutive resource ids. Example: source "3" resolves to
                    // gp_f001 + 2. Non-numeric sources, numbers below 1 and numbers whose id is
                    // not the matching gp_fNNN drawable give null.
                    int resId = R.drawable.gp_f001 + id - 1;
                    if (!String.format(Locale.US, "gp_f%03d", id).equals(res.getResourceEntryName(resId))) {
                        return null;
                    }
                    d = res.getDrawable(resId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
                // Draws at a third of the intrinsic size using integer division; for example,
                // 90x90 becomes 30x30 and 100x100 becomes 33x33.
                d.setBounds(0, 0, d.getIntrinsicWidth() / 3,
                        d.getIntrinsicHeight() / 3);
                return d;
            }
        };

        /**
         * Returns whole days from begin to end, each parsed as yyyy-MM-dd. The millisecond gap is
         * divided by 86,400,000 and truncated toward zero; for example, strings one calendar day
         * apart give 1. An end date before the begin date gives a negative count. A ParseException
         * is printed and 0 is returned.
         */
        public int getDaySub(String beginDateStr, String endDateStr) {
            int days = 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = null;
            Date endDate = null;

            try {
                beginDate = format.parse(beginDateStr);
                endDate = format.parse(endDateStr);
                days = (int) ((endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return days;
        }

        /**
         * Only delegates to BaseAdapter, so the list redraws from the current getCount and
         * getItem.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the search results. It has no header rows, so each position indexes list_data
     * directly. Rows use the same text and icon rules as the recent list, plus a type 31 branch.
     */
    public class SearchedAdapter extends BaseAdapter {

        protected List<Bean> list_data;
        protected LayoutInflater inflater;
        private String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new java.util.Date());
        /**
         * 定义日历对象
         **/
        Calendar c = Calendar.getInstance();
        private int count = 0, count1 = 0;
        private int listSize = 0;
        private Resources res;
        private Activity activity;

        /**
         * listSize starts at 0, so the list is empty until update is called.
         */
        public SearchedAdapter(Activity activity, LayoutInflater inflater,
                               List<Bean> list, Resources res) {
            this.inflater = inflater;
            this.list_data = list;
            this.res = res;
            this.activity = activity;
        }

        public void clear() {
            list_data.clear();
        }


        /**
         * Null clears the current list in place and notifies, but listSize keeps its old value.
         * filterData passes null only while hiding lvSearched. A non-null list replaces the
         * reference, and its size becomes the new count.
         */
        public void update(List<Bean> data) {
            if (data == null) {
                list_data.clear();
                notifyDataSetChanged();
                return;
            }
            this.list_data = data;
            this.listSize = this.list_data.size();
            notifyDataSetChanged();
        }

        public void addAll(HashMap<String, Bean> map) {
            list_data.clear();
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                Bean bean = map.get(str);
                list_data.add(bean);
            }
        }

        @Override
        public int getCount() {
            // Returns the size cached by update, not the live list size.
            return listSize;
        }

        @Override
        public Object getItem(int position) {
            // No header offset: position 0 is list_data entry 0.
            return list_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 依次加载群成员头像并合成群头像
         *
         * @param urlArray 群成员头像
         * @param icon     显示界面
         */
        public void getArrayImage(final List<String> urlArray, final ImageView icon, final int deep, final ArrayList<Bitmap> imageArray, final String imageKey) {
            // The same one-at-a-time member avatar load and merge as in TransmitAdapter, caching
            // the result under imageKey.
            ImageLoader.getInstance().loadImage(urlArray.get(deep), CommonUtil.Groupop, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageArray.add(loadedImage);
                    if (deep == urlArray.size() - 1) {
                        Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
                        try {
                            ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
                            ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        icon.setImageBitmap(bitmap);
                    } else {
                        getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (deep == urlArray.size() - 1) {
                        Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
                        if (bitmap == null) {
                            icon.setImageResource(R.drawable.gp_groups);
                            return;
                        }
                        try {
                            ImageLoader.getInstance().getMemoryCache().put(imageKey, bitmap);
                            ImageLoader.getInstance().getDiskCache().save(imageKey, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        icon.setImageBitmap(bitmap);
                    } else {
                        getArrayImage(urlArray, icon, deep + 1, imageArray, imageKey);
                    }
                }

            });
        }


        /**
         * Every call inflates a new entry row. Apart from the extra type 31 branch, the rules
         * match TransmitAdapter's entry rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            /**创建视图持有对象**/
            final ViewHolder viewHolder = new ViewHolder();

            /**根据自定义的Item布局加载布局**/
            View itemView = inflater.inflate(R.layout.gp_item_transmit, null);

            /**头像**/
            viewHolder.icon = (RoundAngleImageView) itemView.findViewById(R.id.icon);

            /**未读消息数量**/
            viewHolder.unreadmsg = (TextView) itemView.findViewById(R.id.unreadmsg);

            viewHolder.nodisturbeUnreadMsg = (TextView) itemView.findViewById(R.id.gp_nodisturbe_unreadmsg);

            viewHolder.nodisturbeUnreadMsg.setVisibility(View.GONE);

            viewHolder.unreadmsg.setVisibility(View.GONE);

            /**更新消息时间**/
            viewHolder.lastMsgTime = (TextView) itemView.findViewById(R.id.lastMsgTime);

            viewHolder.lastMsgTime.setVisibility(View.GONE);

            /**Item标题**/
            viewHolder.text1 = (TextView) itemView.findViewById(android.R.id.text1);

            /**Item内容**/
            viewHolder.text2 = (TextView) itemView.findViewById(android.R.id.text2);
            viewHolder.text2.setMaxEms(12);
            viewHolder.text2.setEllipsize(TextUtils.TruncateAt.END);
            /**背景颜色**/
            viewHolder.itemBg = (RelativeLayout) itemView.findViewById(R.id.relativeItem);

            viewHolder.noDisturbe = (ImageView) itemView.findViewById(R.id.go_isnodisturbe);

            /**将ViewHolder绑定到视图**/
            itemView.setTag(viewHolder);

            // A direct index into the results list that filterData built.
            Bean entity = (Bean) getItem(position);

            viewHolder.text1.setText(entity.getName());

            // The same "00001" last-message rewrite as in the recent list. It changes the shared
            // Bean, which is the same object held in listdata.
            if (entity.getId().equals("00001") && entity.getLast_msg() != null && entity.getLast_msg().contains("http") && (entity.getLast_msg().contains("[专报]") || entity.getLast_msg().contains("[链接]"))) {
                entity.setLast_msg(entity.getLast_msg().split("\\|", -1)[1]);
            }

            String last_msg = entity.getLast_msg();

            if (entity.getIsTop() == 1) {
                viewHolder.itemBg.setBackgroundResource(R.drawable.gp_contact_list_item_bg_istop_selector);
            } else if (entity.getIsTop() == 0) {
                viewHolder.itemBg.setBackgroundResource(R.drawable.gp_contact_list_item_bg_selector);
            }

            if (last_msg != null) {
                viewHolder.text2.setText(Html.fromHtml(last_msg, browGetter, null));
            } else {
                viewHolder.text2.setText("");
            }
            if (entity.getType() == 27) {
                viewHolder.itemBg.setVisibility(View.GONE);
                viewHolder.text2.setText("系统自动为您的组织创建的群，群内成员未经验证，请谨慎加入。");
            }

            String headID = "";

            if (entity.getHeadID() != null) {
                headID = entity.getHeadID();
            }

            if (entity.getType() == 9 || entity.getType() == 3 || entity.getType() == 5 || entity.getType() == 7) {
                if (entity.getId().equals("00001")) {
                    viewHolder.itemBg.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("", viewHolder.icon, CommonUtil.sysheadoptions);
                } else {
                    ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.UserInfooptions);
                }
            } else if (entity.getType() == 10) {
                try {
                    // The group is looked up by id minus its first character. A missing group, or
                    // any exception, shows the default group drawable.
                    if (GroupDao.getDBProxy(activity).findGroup(GpApplication.getInstance().selfInfo.getId(), entity.getId().substring(1)) != null) {
                        if (GroupDao.getDBProxy(activity).findGroup(GpApplication.getInstance().selfInfo.getId(), entity.getId().substring(1)).getG_type().equals("C")) {
                            ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Cropoptions);
                        } else {
                            if (headID.contains("http")) {
                                ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Groupoptions);
                            } else {
                                // The default drawable is shown first, then the memory cache, the
                                // disk cache or a member-head merge may replace it.
                                viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));

                                //显示由群成员头像合成的群头像
                                final ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>();
                                String imageKey = null;
                                Bitmap memoryIcon = null;
                                try {
                                    imageKey = BitmapUtil.imagekey(activity, entity.getId().substring(1, entity.getId().length()));
                                    memoryIcon = ImageLoader.getInstance().getMemoryCache().get(imageKey);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //图片在内存缓存中是否存在
                                if (memoryIcon != null) {
                                    viewHolder.icon.setImageBitmap(memoryIcon);
                                } else {
                                    //检查图片是否存在本地缓存
                                    File file = ImageLoader.getInstance().getDiskCache().get(imageKey);
                                    if (file != null && file.exists() && file.length() > 0) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                        viewHolder.icon.setImageBitmap(bitmap);
                                    } else {
                                        // Member heads are fetched only when neither cache holds
                                        // the composite icon.
                                        ArrayList<String> list = BitmapUtil.getlistHead(activity, entity.getId().substring(1, entity.getId().length()));
                                        if (list.size() == 0) {
                                            viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));
                                        } else {
                                            getArrayImage(list, viewHolder.icon, 0, imageArray, imageKey);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gp_groups));
                }
            } else if (entity.getType() == 16) {
                ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Groupoptions);
            } else if (entity.getType() == 21) {
                viewHolder.itemBg.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("", viewHolder.icon, CommonUtil.sysNoticoptions);
            } else if (entity.getType() == 27) {
                ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Cropoptions);
            } else if (entity.getType() == 31) {
                ImageLoader.getInstance().displayImage(headID, viewHolder.icon, CommonUtil.Reportoptions);
            } else {
                ImageLoader.getInstance().displayImage("", viewHolder.icon, CommonUtil.sysNoticoptions);
            }
            return itemView;
        }

        class ViewHolder {
            TextView text1, text2, lastMsgTime, unreadmsg, nodisturbeUnreadMsg;
            RoundAngleImageView icon;

            RelativeLayout itemBg;

            ImageView noDisturbe;

        }

        /**
         * 解析表情并显示到TextView控件
         **/
        private Html.ImageGetter browGetter = new Html.ImageGetter() {

            @SuppressWarnings("deprecation")
            public Drawable getDrawable(String source) {
                int id;
                try {
                    id = Integer.parseInt(source);
                } catch (NumberFormatException e) {
                    return null;
                }
                // Zero and negative numbers give no drawable.
                if (id < 1) {
                    return null;
                }
                Drawable d;
                try {
                    // Same emoticon mapping as the recent list: source n maps to gp_f001 + n - 1,
                    // drawn at a third of its size; a number past the set gives null.
                    int resId = R.drawable.gp_f001 + id - 1;
                    if (!String.format(Locale.US, "gp_f%03d", id).equals(res.getResourceEntryName(resId))) {
                        return null;
                    }
                    d = res.getDrawable(resId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
                // Scaled to a third with integer division; for example, 60x60 becomes 20x20.
                d.setBounds(0, 0, d.getIntrinsicWidth() / 3,
                        d.getIntrinsicHeight() / 3);
                return d;
            }
        };

        /**
         * The same whole-day difference as TransmitAdapter.getDaySub: truncated toward zero,
         * negative when end comes first, and 0 on a parse failure.
         */
        public int getDaySub(String beginDateStr, String endDateStr) {
            int days = 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = null;
            Date endDate = null;

            try {
                beginDate = format.parse(beginDateStr);
                endDate = format.parse(endDateStr);
                days = (int) ((endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return days;
        }

        /**
         * Only delegates to BaseAdapter.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


}
