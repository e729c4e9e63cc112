/*
 * Lets the user browse cloud folders and pick one, returning it to the caller as a "details" extra
 * with type "create". Navigation is a stack in navigations matched one-to-one by breadcrumb views
 * in layNav: opening a folder pushes both, back pops one, and tapping a breadcrumb pops down to
 * its depth. Each move clears the adapter and asks the share-select operate to list
 * currentDetails. Results come back through onResponse, the ListOperateCallback methods and
 * mHandler messages, which add, remove or refresh rows. The ShareOperateFactory singleton is reset
 * and bound in onCreate before the first listing and reset again in onDestroy.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class CloudShareSelectActivity extends BaseHttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListOperateCallback {

    // Set to 8 before list requests made from initDatas and pull-to-refresh; others can read or
    // change it through the getter and setter.
    private int action;
    private CloudFileAdapter adapter;
    // The folder whose contents are listed; it is also the last entry of navigations.
    private Details currentDetails;// 当前路径名；
    private LinearLayout layNav;// 路径导航;

    // Index 0 is the root entry; the list size always equals the number of breadcrumb views added
    // to layNav, and fallback uses that size as a view index.
    private List<Details> navigations = new ArrayList<Details>();// 导航栈
    protected ListView listView;
    private PullToRefreshListView lv;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: resetNavigation needs the layout (it looks up pathNavigations), and the
        // factory must be bound before initDatas sends the first listFile.
        super.onCreate(savedInstanceState);

        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_cloud_share_select);
        resetNavigation();
        ShareOperateFactory.getInstance().destory();
        ShareOperateFactory.getInstance().setParams(this, this);
        initButtonView();
        initListView();
        initDatas();

    }

    @Override
    public void onDestroy() {
        // The factory is reset before super.onDestroy so its operates drop their references to
        // this activity.
        ShareOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    private void initButtonView() {
        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
        findViewById(R.id.btnSelect).setOnClickListener(this);
    }

    @Override
    public void onResponse(int aActionId, Bundle aRequestBundle, boolean aIsSuccess, String aResponsestr, Object aObjact, MelridexServerException aException) {
        // Id 8 goes to the share-select operate and 9 to the create-folder operate; any other id
        // is dropped, and super.onResponse is not called here.
        switch (aActionId) {
            case 8:
                ShareOperateFactory.getInstance().getShareSelectOperate().onResponse(aActionId, aRequestBundle, aIsSuccess, aResponsestr, aObjact, aException);
                break;
            case 9:
                ShareOperateFactory.getInstance().getCreateFolderOperate().onResponse(aActionId, aRequestBundle, aIsSuccess, aResponsestr, aObjact,
                        aException);
                break;
        }
    }

    private void initListView() {
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        // onItemClick subtracts one from the position it gets before reading the adapter.
        listView = lv.getRefreshableView();
        View emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
        lv.setEmptyView(emptyView);
        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (action == 8)
                    action = 8;
            }

        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull sets the refresh label to the current date and time, then lists the
                // current folder again with setCanShowWait(false); notifyView later calls
                // onRefreshComplete to end the pull state.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 下拉刷新操作
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                action = 8;
                ShareOperateFactory.getInstance().getShareSelectOperate().setCanShowWait(false);
                ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
            }
        });
        lv.setOnItemClickListener(this);
    }

    private void resetNavigation() {
        layNav = (LinearLayout) findViewById(R.id.pathNavigations);
        // The root entry has path "/" and ID and parent ID 0; btnSelect refuses any entry whose
        // path is "/".
        currentDetails = new Details("/", "retreat");
        currentDetails.setName("根目录");
        currentDetails.setID(0);
        currentDetails.setParentID(0);
        // Clearing leaves only the root in the stack, and addLayoutNav then adds its breadcrumb at
        // depth 1.
        navigations.clear();
        navigations.add(currentDetails);
        addLayoutNav();
    }

    private void initDatas() {
        adapter = new CloudFileAdapter(this, new ArrayList<Details>());
        // The adapter gets this activity as its item-click handler.
        adapter.setHiddenBack(true);
        adapter.setItemClick(this);
        lv.setAdapter(adapter);
        action = 8;
        ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
    }

    @Override
    public void onClick(View aV) {
        Tracker.onClick(aV);
        int id = aV.getId();
        if (id == R.id.lw_btn_head_left) {
            fallback();
        } else if (id == R.id.btCancel) {
            finish();
        } else if (id == R.id.btnSelect) {
            // Case is ignored in the path check; the root cannot be picked, so a message is shown
            // and the screen stays open.
            if (currentDetails.getPath().equalsIgnoreCase("/")) {
                Utils.MessageBox(this, "根目录不能共享");
                return;
            }
            // The chosen folder goes back to the caller with type "create" and RESULT_OK, and the
            // screen closes.
            Intent intent = new Intent();
            intent.putExtra("details", currentDetails);
            intent.putExtra("type", "create");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 通过Handler来刷新主界面.
     */
    @Override
    public void initMHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                switch (aMsg.what) {
                    // The message codes are handled as follows: -100 shows the ls_selected_info
                    // text, 2 adds msg.obj to the adapter, 5 removes it, 65537 refreshes the list
                    // view, and 65538 lists the current folder again.
                    case -100:
                        Utils.MessageBox(CloudShareSelectActivity.this, CloudShareSelectActivity.this.getResources().getString(R.string.ls_selected_info));
                        break;
                    case 2: {
                        Details detail = (Details) aMsg.obj;
                        adapter.add(detail);
                        break;
                    }
                    case 5: {
                        Details detail = (Details) aMsg.obj;
                        adapter.remove(detail);
                        break;
                    }
                    case 65537:
                        notifyView();
                        break;
                    case 65538:
                        ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
                        break;
                }
            };
        };
    }

    // Goes up one level. With size 3, the entry at index 2 and breadcrumb view 2 are removed,
    // index 1 becomes current, and its contents are loaded. When only the root is left (size 1),
    // the screen closes.
    private void fallback() {
        int size = navigations.size();
        if (size > 1) {
            navigations.remove(size - 1);
            currentDetails = navigations.get(size - 2);
            layNav.removeView(layNav.getChildAt(size - 1));
            adapter.clear();
            ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
        }
        if (size <= 1) {
            finish();
        }
    }

    /**
     * 进入所选的文件夹.
     */
    private void toggleSelected(int index) {
        Details selection = adapter.getItem(index);
        // Only entries with a file type above zero are opened; tapping any other entry does
        // nothing.
        if (selection.getFileType() > 0) {
            currentDetails = selection;
            navigations.add(currentDetails);
            addLayoutNav();
            adapter.clear();
            ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
        }
    }

    // args is the 1-based depth of the breadcrumb that was tapped. With size 4 and args 2, entries
    // and views at indexes 3 and 2 are removed and navigations.get(1) becomes current. When args
    // equals size, nothing is removed and the current folder is loaded again.
    private void fallback(int args) {
        int size = navigations.size();
        for (int num = size; num > args; num--) {
            navigations.remove(num - 1);
            layNav.removeView(layNav.getChildAt(num - 1));
        }
        currentDetails = navigations.get(args - 1);
        adapter.clear();
        ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
    }

    /**
     * 路径导航;
     */
    private void addLayoutNav() {
        // num is read after the push, so it is this breadcrumb's 1-based depth, and the final copy
        // in the listener sends a click back to that level.
        final int num = navigations.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.ls_folder_path_item, null);
        final TextView foldPathItem = (TextView) layout.findViewById(R.id.item_text);
        foldPathItem.setText(currentDetails.getName());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Tracker.onClick(arg0);
                fallback(num);
            }
        });
        layNav.addView(layout);
    }

    @Override
    public void remove(Details details) {
    }

    @Override
    public void insert(Details details, Integer position) {
        // The position argument is ignored; new entries always go to the top of the list.
        adapter.insert(details, 0);
        notifyView();
    }

    @Override
    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void add(Details details) {
        adapter.add(details);
        notifyView();
    }

    @Override
    public void notifyView() {
        // Turning notify-on-change back on before notifyDataSetChanged makes later adapter changes
        // redraw on their own; onRefreshComplete ends any pull-to-refresh in progress.
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        lv.onRefreshComplete();
    }

    @Override
    public View getBottomTools() {
        return null;
    }

    @Override
    public void closeOpenedItems() {

    }

    @Override
    public MyApplication getmApplication() {
        return super.getmApplication();
    }

    @Override
    public void refresh() {
        // Refresh lists the current folder again without clearing the adapter first.
        ShareOperateFactory.getInstance().getShareSelectOperate().listFile(currentDetails);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same fallback as the header button, so at the root it closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fallback();
            return true;
        }
        // Back goes up one folder instead of closing directly; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int activityType() {
        // This screen reports the file-move activity type constant.
        return MelridexConst.ACTIVITY_CLOUD_FILE_MOVE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // The position is shifted down by one before use; a result past the end of the adapter is
        // ignored.
        int which = position - 1;
        if (which >= adapter.getCount()) {
            return;
        }
        toggleSelected(which);
    }

}
