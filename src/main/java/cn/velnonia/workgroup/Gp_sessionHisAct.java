/*
 * Shows one conversation's stored messages, starting at the sequence number carried in the
 * intent's bean, and lets the user page outward in both directions. init loads the first page and
 * records the lowest and highest sequence numbers shown in minSeq and maxSeq. A pull-down
 * (onRefresh) fetches rows before minSeq and prepends them, and a pull-up (onLoadMore) fetches
 * rows after maxSeq and appends them. Both run one second later on the handler, put any descending
 * result into ascending order, refresh the adapter and stop the list's loading indicator.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatContentAdapter;
import cn.velnonia.custom.adapter.Gp_HisAdapter;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.scroll.layout.XListView;
import cn.velnonia.tools.DatabaseHelper;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

public class Gp_sessionHisAct extends RtxBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private static String TAG = "Gp_sessionHisAct";
    private ImageView back;

    private Bean bean;
    private ListView listview;

    private Gp_HisAdapter hisAdapter;
    private List<MessageInfo> hislist = new ArrayList<MessageInfo>();


    private boolean hasText = false;
    private Handler mHandler;

    private XListView myListView;
    /**
     * Rows currently shown, oldest first; onRefresh replaces this reference with a new combined
     * list.
     */
    private ArrayList<MessageInfo> list;

    private ChatContentAdapter myAdapter;

    private TextView titleName;
    private DatabaseHelper dbhelper;
    /**
     * Lowest and highest sequence numbers currently loaded; they are the anchors for the next
     * older and newer page.
     */
    private int minSeq;
    private int maxSeq;
    private UserInfo self;

    private TextView noResult;

    private UserInfoDao userInfoDao;


    private SeqNumberDao seqNumberDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_seshis_layout);
        // Created on the main thread in onCreate, so the paging runnables touch the views on the
        // UI thread.
        mHandler = new Handler();
        findview();
        seqNumberDao = SeqNumberDao.getInstance(mContext);
        self = GpApplication.getInstance().selfInfo;
        dbhelper = DatabaseHelper.getInstance(mContext);
        // init dereferences this bean without a null check, so the intent must carry "BeanInfo".
        bean = (Bean) getIntent().getSerializableExtra("BeanInfo");
        list = new ArrayList<MessageInfo>();
        init();
    }

    private void init() {
        myListView = (XListView) findViewById(R.id.gp_list_search_his);
        myListView.setXListViewListener(this);
        myListView.setPullLoadEnable(true);
        myAdapter = new ChatContentAdapter(this, bean.getHeadID());
        // Type 9 sets up a one-to-one chat and type 10 a group chat; any other type leaves the
        // adapter without a friend or group.
        if (bean.getType() == 9) {
            UserInfo info = new UserInfo();
            info.setId(bean.getId());
            info.setSessionName(bean.getSessionName());
            myAdapter.setFriend(info);
            // 设置chatmode
            myAdapter.setChatMode(ChatContentAdapter.CHATEMODE.PERSON);
        } else if (bean.getType() == 10) {
            Group group = new Group();
            group.setId(bean.getId());
            group.setSessionName(bean.getSessionName());
            myAdapter.setGroup(group);
            // 设置chatmode
            myAdapter.setChatMode(ChatContentAdapter.CHATEMODE.GROUP);
        }

        // 根据 保存的bean 中的seq 列出对应的结果
        minSeq = bean.getMsgseq();
        // The first page starts at the bean's msgseq. Its last row sets maxSeq, so the query must
        // return at least one row, or get(-1) throws.
        ArrayList<MessageInfo> list = dbhelper.selectDown10(self.getId(), bean.getSessionName(), bean.getType(), minSeq);
        maxSeq = list.get(list.size() - 1).getSeq();
        // The old field list is emptied, and the field is then pointed at the freshly loaded list.
        this.list.clear();
        this.list = list;

        myAdapter.setList(this.list);
        myListView.setAdapter(myAdapter);
        myListView.setSelection(0);
    }

    private void findview() {
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("聊天记录");
        back = (ImageView) findViewById(R.id.backIcon);
        back.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.backIcon) {
            finish();
        }
    }


    @Override
    public void onRefresh() {// 下拉加载更早的记录
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<MessageInfo> list = new ArrayList<>();

                list = dbhelper.selectUp10(self.getId(), bean.getSessionName(),
                        bean.getType(), minSeq - 1);
                if (list.size() > 0) {
                    // Only the first two rows are compared to detect descending order; for
                    // example, seqs [40,39,38] are reversed to [38,39,40].
                    if (list.size() > 1) {
                        /*
                         * list中第一个(index = 0)为newest,结尾为oldest
						 */
                        if (list.get(0).getSeq() > list.get(1).getSeq()) {
                            // 翻转list
                            ArrayList<MessageInfo> list2 = new ArrayList<MessageInfo>();
                            for (int i = list.size() - 1; i >= 0; i--) {
                                list2.add(list.get(i));
                            }
                            list.clear();
                            list = list2;
                        }
                    }

                    // If 41..50 is shown and the query from 40 returns 31..40, minSeq becomes 31
                    // and the list becomes 31..50.
                    minSeq = list.get(0).getSeq();
                    list.addAll(Gp_sessionHisAct.this.list);
                    Gp_sessionHisAct.this.list.clear();
                    Gp_sessionHisAct.this.list = list;
                    myAdapter.setList(Gp_sessionHisAct.this.list);
                }

                // Called even when nothing older was found, so the pull indicator always closes.
                myListView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MessageInfo> list = new ArrayList<>();
                list = dbhelper.selectDown10(self.getId(), bean.getSessionName(),
                        bean.getType(), maxSeq + 1);
                if (list.size() > 0) {
                    if (list.size() > 1) {
                        /*
                         * list中第一个(index = 0)为newest,结尾为oldest
						 */
                        if (list.get(0).getSeq() > list.get(1).getSeq()) {
                            // 翻转list
                            List<MessageInfo> list2 = new ArrayList<MessageInfo>();
                            for (int i = list.size() - 1; i >= 0; i--) {
                                list2.add(list.get(i));
                            }
                            list.clear();
                            list = list2;
                        }
                    }

                    // maxSeq is read after any reversal, so it is always the newest row just
                    // fetched.
                    maxSeq = list.get(list.size() - 1).getSeq();
                    // Appended in place to the existing list, which is then handed to the adapter
                    // again.
                    Gp_sessionHisAct.this.list.addAll(list);
                    myAdapter.setList(Gp_sessionHisAct.this.list);
                }
                myListView.stopLoadMore();
            }
        }, 1000);

    }

    @Override
    public void processMessage(Message msg) {

    }


}
