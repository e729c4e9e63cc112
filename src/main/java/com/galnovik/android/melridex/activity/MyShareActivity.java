/*
 * Shows the user's shares in a pull-to-refresh list, loaded through the ShareOperateFactory
 * singleton. onCreate, onResume and each pull refresh reset the factory with destory and bind it
 * to this activity before calls go to its share list operate; onResume and pull refresh then call
 * listShare. Server responses for method 45 come back through onResponse, which forwards them to
 * that operate. Handler messages refresh the list, reload it or show a notice. Tapping a row opens
 * a user screen chosen by share type, and the header's right button opens a selection screen whose
 * result is passed on to CloudShareUsersActivity.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudShareAdapter;
import com.galnovik.android.melridex.bean.Share;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EmptyView;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;

/**
 * Lint warnings are suppressed for the anonymous Handler subclass built in initMHandler and for
 * locale-dependent formatting.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class MyShareActivity extends BaseHttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    private int action;

    private CloudShareAdapter adapter;

    private HeadBar headBar;

    protected ListView listView;

    protected int sort = 0;

    protected int order = 0;

    private PullToRefreshListView lv;

    @Override
    public void onResume() {
        super.onResume();
        // Resetting before setParams clears whatever the shared factory held from an earlier
        // screen; the list reloads each time this activity comes to the front.
        ShareOperateFactory.getInstance().destory();
        ShareOperateFactory.getInstance().setParams(this);
        ShareOperateFactory.getInstance().getShareListOperate().listShare();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited application field from the global context before any views are built.
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_my_share);
        ShareOperateFactory.getInstance().destory();
        ShareOperateFactory.getInstance().setParams(this, null);
        initView();
        // initListView must run before initDatas, because initDatas sets the adapter on lv, which
        // initListView looks up.
        initListView();
        initDatas();
    }

    @Override
    public void onDestroy() {
        // Resets the shared factory when this screen is destroyed, before the superclass teardown.
        ShareOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        headBar.getRightItem().setOnClickListener(this);
        headBar.getLeftItem().setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onClick. The result code is
        // not checked, and any exception is caught and logged, including one thrown because data
        // is null when the picker returns no Intent.
        if (requestCode == 0) {
            try {
                Details details = (Details) data.getSerializableExtra("details");
                String type = data.getStringExtra("type");
                Intent intent = new Intent(MyShareActivity.this, CloudShareUsersActivity.class);
                intent.putExtra("details", details);
                intent.putExtra("type", type);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e(getClass().getSimpleName(),
                        "## create camera error : "
                                + (e.getMessage() == null ? "none error message" : e.getMessage()));
            }
        }
    }

    View emptyView;

    private void initListView() {
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        listView = lv.getRefreshableView();
        EmptyView mEmpty = new EmptyView(this);
        // This view is shown while the adapter is empty, and progressView also returns it.
        emptyView = mEmpty.getEmptyView();
        lv.setEmptyView(emptyView);
        mEmpty.setEmpytDescription(getResources().getString(R.string.ls_no_share_text));
        mEmpty.setEmptyImageResource(R.drawable.ls_empty_share);
        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (action == 8) {
                    action = 8;
                }
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the refresh time, abbreviated with both date and time, as the pull
                // header's last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // 加载共享
                ShareOperateFactory.getInstance().destory();
                ShareOperateFactory.getInstance().setParams(MyShareActivity.this);
                // Turns off the wait indicator for this pull-triggered load only; the other
                // listShare calls in this class do not change it.
                ShareOperateFactory.getInstance().getShareListOperate().setCanShowWait(false);
                ShareOperateFactory.getInstance().getShareListOperate().listShare();
            }
        });
        lv.setOnItemClickListener(this);
    }

    private void initDatas() {
        // The adapter starts empty and is filled through add.
        adapter = new CloudShareAdapter(this, new ArrayList<MelridexAPI.Shares>());
        adapter.setHiddenBack(true);
        adapter.setItemClick(this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.lw_btn_head_left:
                gotoEntry();
                break;
            case R.id.lw_head_btn_right:
                // With no network, the tap does nothing.
                if (!check()) {
                    return;
                }
                Intent intent = new Intent(MyShareActivity.this, CloudShareSelectActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * 检查当前网络可用
     */
    public boolean check() {
        if (Utils.hasNoNet(this)) {
            return false;
        }
        return true;
    }

    private void gotoEntry() {
        finish();
    }

    @Override
    public void onResponse(int method, Bundle data, boolean result, String error, Object obj,
            MelridexServerException exception) {
        switch (method) {
            // Only method 45 is handled: the share list operate is pointed back at this activity
            // and given the response. All other methods are ignored.
            case 45: {
                ShareOperateFactory.getInstance().getShareListOperate().setContext(this);
                ShareOperateFactory.getInstance().getShareListOperate()
                        .onResponse(method, data, result, error, obj, exception);
                break;
            }
        }
    }

    @Override
    public void initMHandler() {
        // Message codes: 65537 redraws the list, 65538 reloads the shares, and -100 shows the
        // selection notice.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 65537:
                        notifyView();
                        break;
                    case 65538:
                        ShareOperateFactory.getInstance().getShareListOperate().listShare();
                        break;

                    case -100:
                        Utils.MessageBox(MyShareActivity.this,
                                getResources().getString(R.string.ls_selected_info));
                        break;
                }
            }
        };
    }

    private void toggleSelected(final int position) {
        MelridexAPI.Shares item = adapter.getItem(position);
        // Type 2 opens CloudShareUsersActivity in "modify" mode for the share's path. Type 3
        // copies the item's fields into a Share for CloudBeShareUserActivity. Any other type does
        // nothing.
        if (item.type == 2) {
            Details details = new Details();
            details.setPath(item.path);
            Intent intent = new Intent(MyShareActivity.this, CloudShareUsersActivity.class);
            intent.putExtra("details", details);
            intent.putExtra("type", "modify");
            startActivity(intent);
        } else if (item.type == 3) {
            Share share = new Share();
            share.setCount(item.count);
            share.setPath(item.path);
            share.setTime(item.time);
            share.setType(item.type);
            share.setUid(item.uid);
            Intent intent = new Intent(MyShareActivity.this, CloudBeShareUserActivity.class);
            intent.putExtra("share", share);
            startActivity(intent);
        }
    }

    public CloudShareAdapter getAdapter() {
        return adapter;
    }

    public void add(MelridexAPI.Shares sh) {
        adapter.add(sh);
        notifyView();
    }

    public void notifyView() {
        // Turning notify-on-change back on means later adapter edits refresh the list by
        // themselves; onRefreshComplete hides the pull header if a refresh was running.
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        lv.onRefreshComplete();
    }

    @Override
    public MyApplication getmApplication() {
        return super.getmApplication();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        position = position - 1; // remove header view position
        // For example, list position 1 becomes adapter index 0; a position at or past the adapter
        // count, such as a trailing row, is ignored.
        if (position >= adapter.getCount()) {
            return;
        }
        toggleSelected(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is consumed; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoEntry();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public View progressView() {
        return emptyView;
    }
}
