/*
 * Searches the chat history of one session by keyword and lists the matching messages. The button
 * beside the search box has two roles. With text entered it reads "确定" and runs the search; with
 * the box empty it reads "取消" and closes the screen. A search queries the application's dbhelper
 * for the current user, the session name from the intent and the trimmed keyword. The inner
 * adapter draws from the shared list field, so replacing that list and notifying the adapter shows
 * the new results. Pull to refresh and load more stop at once without loading anything.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.Gp_HisAdapter;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.scroll.layout.XListView;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Gp_SearchHisActivity extends RtxBaseActivity implements TextWatcher,View.OnClickListener,XListView.IXListViewListener {
    private Button cancel;
    /**
     * True while the box holds text and no search has run since it changed; it decides whether the
     * button searches or closes the screen.
     */
    private boolean hasText = false;
    private EditText searchedit;
    private TextView noResult;
    private UserInfoDao userInfoDao;
    private UserInfo self;
    private GroupDao groupDao;
    private ListView listview;
    private List<MessageInfo> hislist = new ArrayList<MessageInfo>();
    private Gp_HisAdapter hisAdapter;
    private DatabaseHelper dbhelper;
    private static String TAG="Gp_SearchHisActivity";
    private int minSeq;
    /**
     * Shared with MySearchHisAdaper, which reads it at every getCount and getView call, so
     * swapping the reference takes effect on the next notifyDataSetChanged.
     */
    private ArrayList<MessageInfo> list;
    private SeqNumberDao seqNumberDao;
    private XListView myListView;
    private MySearchHisAdaper myAdapter;
    private Handler mHandler;
    private TextView noHis;
    private int maxSeq;
    private Bean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_searchhistory);
        mHandler = new Handler();
        seqNumberDao = SeqNumberDao.getInstance(mContext);
        self = GpApplication.getInstance().selfInfo;
        dbhelper = DatabaseHelper.getInstance(mContext);
        // The "GroupInfo" extra must be a Bean here; its session name limits the search to one
        // conversation.
        bean = (Bean) getIntent().getSerializableExtra("GroupInfo");
        findview();

        // The list is created after the adapter is attached; getCount's null check covers the time
        // before this line.
        list = new ArrayList<MessageInfo>();
    }
    private void findview() {
        cancel = (Button) findViewById(R.id.gp_find_his);
        cancel.setOnClickListener(this);
        noResult = (TextView) findViewById(R.id.tv_noresult);
        noResult.setText("快速搜索聊天内容");
        searchedit = (EditText) findViewById(R.id.gp_name_search_his);
        searchedit.addTextChangedListener(this);
        myAdapter = new MySearchHisAdaper();
        myListView = (XListView) findViewById(R.id.gp_list_search_his);
        myListView.setXListViewListener(this);
        // Pull-to-load is turned on, but onLoadMore only stops the footer.
        myListView.setPullLoadEnable(true);
        myListView.setAdapter(myAdapter);

    }
    /**
     * 根据关键字筛选
     */
    private void init() {
        // The keyword is trimmed, so "  hi " searches for "hi"; the query goes through the
        // application's dbhelper, not the dbhelper field.
        List<MessageInfo> temp = GpApplication.getInstance().dbhelper.selectByText(self.getId(), bean.getSessionName(), searchedit.getText().toString().trim());
        if (temp.size() > 0) {
            myListView.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            list.clear();
            ArrayList<MessageInfo> filterList = new ArrayList<MessageInfo>();
            filterList.addAll(temp);
            // The list field now points to a fresh copy of the results, and the notify call on the
            // next line makes the adapter reread it.
            list = filterList;
            myAdapter.notifyDataSetChanged();
        } else {
            // When nothing matches, the list is hidden and the message quotes the keyword; the
            // earlier results stay in list but are not visible.
            noResult.setText("没有找到“" + searchedit.getText().toString().trim() + "”相关聊天记录");
            noResult.setVisibility(View.VISIBLE);
            myListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void processMessage(Message msg) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the box shows the list again, still holding the results of the last search that
        // matched.
        if (s.length() == 0) {
            hasText = false;
            cancel.setText("取消");
            noResult.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);
        } else {
            hasText = true;
            cancel.setText("确定");
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.gp_find_his:
                // The button and hasText are reset before searching, so a second tap closes the
                // screen unless the text is edited again.
                if (hasText) {
                    cancel.setText("取消");
                    hasText = false;
                    init();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
    class MySearchHisAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Each row inflates gp_item_videolivefile. tvTime is bound to tv_day and tvContent
                // to tv_time, as the ids stand.
                convertView = LayoutInflater.from(Gp_SearchHisActivity.this).inflate(R.layout.gp_item_videolivefile, null);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_day);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The sender's avatar is loaded by ImageLoader from getSendHeadid with the shared head
            // image options.
            ImageLoader.getInstance().displayImage(list.get(position).getSendHeadid(), holder.ivHead, CommonUtil.Headoptions);

            holder.tvName.setText(list.get(position).getSendName());
            holder.tvTime.setText(list.get(position).getTime());
            // The message is wrapped in a font tag and parsed as HTML, so any markup in the
            // message text is also interpreted.
            holder.tvContent.setText(Html.fromHtml("<font color='#333'>" + list.get(position).getMsg() + "</font>"));
            return convertView;
        }

    }

    /**
     * Holds a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
    }
    @Override
    public void onRefresh() {
        //刷新
        myListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        myListView.stopLoadMore();
    }
}
