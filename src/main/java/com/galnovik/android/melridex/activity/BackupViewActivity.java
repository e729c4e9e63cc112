/*
 * Shows a cloud-stored photo or video backup list in a pull-to-refresh swipe list. From that list
 * the user can enter folders, open files in a detail screen, and run download, move, delete,
 * rename and link actions on one row or on a multi-selection. The intent extra "type" picks the
 * action and filter codes, and these decide which loader of the shared DialogFactory list operate
 * runs on resume and on pull. Navigation state is a stack of Details in the LocalNavigation
 * singleton, starting at a root "/" entry; folder taps push onto it and the header back button
 * pops it. Server replies reach onResponse and are forwarded by message code to the matching
 * operate, while the list callback methods and mHandler messages update the adapter, the footer
 * counts and the wait views.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.BaseSwipeListViewListener;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header, the bottom bar and the row buttons. It also
 * implements the list callback interfaces, so the same instance serves the shared operates as both
 * view and parameter source.
 */
public class BackupViewActivity extends BaseHttpActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ListOperateCallback, ListParamsCallback, ListAdapterCallback {
    /**
     * Values accepted for the intent extra "type". Any other value, or no extra at all, keeps the
     * default action 71 and filter 1.
     */
    public static final String PHOTOVIEW = "photo";
    public static final String VIDEOVIEW = "video";

    private HeadBar headBar;
    private CloudFileAdapter adapter;
    protected SwipeListView listView;
    public PullToRefreshSwipeListView lv;
    private TextView tvFileCount, tvDirCount;
    private View bottomTools;
    /**
     * Current list mode code. onRefresh and onResume branch on it, and only 71, 73 and 29 have a
     * reload path on pull.
     */
    private int action = 71;
    /**
     * offset, sort and order go into every startLoadPhoto call. sort and order also configure the
     * DetailsComparator used when pending additions are merged in initDatas.
     */
    private int offset = 0;
    private int limit = 10000;
    protected int sort = 0;
    protected int order = 0;
    /**
     * A value of 1 makes initDatas load photos; any other value loads videos.
     */
    private int filter = 1;
    /**
     * Row index last read from a row button's tag in getSelectDetails or getSelectDetailsList.
     */
    private int position;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_photo_backup_view);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");

        // The shared DialogFactory is torn down and rebound to this activity, as both context and
        // callback, before any operate is fetched from it below.
        DialogFactory.getInstance().destory();
        DialogFactory.getInstance().setParams(this, this);
        if (PHOTOVIEW.equals(type)) {
            setAction(71);
            setFilter(1);
        } else if (VIDEOVIEW.equals(type)) {
            setAction(73);
            setFilter(3);
        }

        // Navigation is reset to the root before the views are built, so every entry into this
        // screen starts at "/".
        resetNavigation();
        initView();
        initListView();
        DialogFactory.getInstance().getSortListOperate().create();
        DialogFactory.getInstance().getSearchOperate().initSearch();
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        findViewById(R.id.btnSort).setOnClickListener(this);
        headBar.getRightItem().setOnClickListener(this);
        headBar.getLeftItem().setOnClickListener(this);
        bottomTools = findViewById(R.id.llBottomTools);
        bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomRename).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomMove).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomDownload).setOnClickListener(this);
    }

    /**
     * Builds the pull-to-refresh swipe list: a footer with file and folder counts, an empty view,
     * and listeners for front-view taps, pulls and refreshes. It also shows the progress indicator
     * right away.
     */
    private void initListView() {
        View listFooterView = this.getLayoutInflater().inflate(R.layout.ls_list_cloud_foot, null);

        lv = (PullToRefreshSwipeListView) findViewById(R.id.lv);
        View emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
        lv.setEmptyView(emptyView);
        TextView noFile = (TextView) findViewById(R.id.nofile_tv);
        noFile.setText(getResources().getText(R.string.ls_no_file_bg_text));
        showWait();

        listView = lv.getRefreshableView();
        // The footer becomes a list row after the adapter's rows. toggleSelected therefore ignores
        // any position at or beyond adapter.getCount().
        listView.addFooterView(listFooterView);
        listFooterView.setVisibility(View.VISIBLE);
        listView.requestFocus();
        tvFileCount = (TextView) listFooterView.findViewById(R.id.tvFileCount);
        tvDirCount = (TextView) listFooterView.findViewById(R.id.tvDirCount);

        // SwipeListView setup
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // A tap on a row's front view takes the same path as an item click, but without
                // the index shift that onItemClick applies.
                toggleSelected(position);
            }
        });

        listView.setOnItemClickListener(this);

        // The outer pull-to-refresh wrapper reuses the inner swipe list's own scroll listener.
        lv.setOnScrollListener(lv.getRefreshableView().getScrollListener());

        lv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<SwipeListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                // Any pull gesture first closes rows that are swiped open.
                refreshView.getRefreshableView().closeOpenedItems();
            }
        });

        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // The last-updated label shows the current date and time, both abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull reloads always target the current navigation entry. For any action other
                // than 71, 73 and 29, a pull starts no load.
                Details current = LocalNavigation.getInstance().getCurrentDetails();
                // Actions 71, 73 and 29 start a reload on pull.
                if (getAction() == 71) {
                    DialogFactory.getInstance().getListPhotoOperate().startListPhoto(current);
                } else if (getAction() == 73) {
                    DialogFactory.getInstance().getListPhotoOperate()
                            .setCurrentDetails(current)
                            .startLoadVideo(0, 0, 0, 1, false);
                } else if (getAction() == 29) {
                    // For action 29 the wait indicator is turned off before loading, and the load
                    // uses the current sort, order and offset.
                    DialogFactory.getInstance().getListPhotoOperate().setCanShowWait(false);
                    DialogFactory.getInstance().getListPhotoOperate()
                            .setCurrentDetails(current)
                            .startLoadPhoto(sort, order, offset, 0, false);
                }
            }
        });
    }

    /**
     * Handles a tap on a row index. In multi mode it toggles the row's selection and refreshes the
     * header and bottom bar. Otherwise it either enters a directory or opens the list in
     * CloudFileDetailActivity.
     */
    public void toggleSelected(int position) {
        if (position >= adapter.getCount()) {
            return;
        }

        if (adapter.getIsMuliMode()) {
            adapter.toggleSelected(position);
            // The right header label reads select-all while any row is unselected and cancel once
            // every row is selected. toggleSelectedByRight branches on exactly these strings.
            if (adapter.getSelectedCount() < adapter.getCount()) {
                headBar.getRightItem().setText("全选");
            } else if (adapter.getSelectedCount() == adapter.getCount()) {
                headBar.getRightItem().setText("取消");
            }

            String title = String
                    .format(getResources().getString(R.string.ls_lw_multi_selected_title),
                            adapter.getSelectedCount());
            headBar.getCenterTitleView().setText(title);

            List<Details> selectedItems = adapter.getSelectedItems();
            Integer selectFileCountInteger = adapter.getSelectFileCountInteger();
            Integer selectFolderCountInteger = adapter.getSelectFolderCountInteger();
            // The bottom bar is given the total selection size and its split into files and
            // folders.
            DialogFactory.getInstance().getBottomStateOperate()
                    .setBottomavailable(selectedItems.size(), selectFileCountInteger,
                            selectFolderCountInteger);
            return;
        }

        Details clickItem = adapter.getItem(position);
        // An item whose file type is above zero is entered as a directory. The counters drop to 0,
        // the item is pushed onto the navigation stack, the rows are cleared, and its listing is
        // loaded with the current sort, order and offset.
        if (clickItem.getFileType() > 0) {
            tvFileCount.setText(new StringBuilder(Integer.toString(0)).append("个文件").toString());
            tvDirCount.setText(new StringBuilder(Integer.toString(0)).append("个文件夹").toString());
            updateNavigation(clickItem);// 更新导航
            closeOpenedItems();
            adapter.clear();
            DialogFactory.getInstance().getListPhotoOperate()
                    .setCurrentDetails(clickItem)
                    .startLoadPhoto(sort, order, offset, 0, false);
            // 获取文件列表
        } else {
            List<Details> openSoftFileList = new ArrayList<Details>();
            List<Details> allDetails = adapter.getAllDetail();
            // The open operate sees the whole list first. The detail screen starts only when that
            // operate reports no download is needed.
            OpenSoftDownOperate operate = DialogFactory.getInstance().getOpenSoftDownOperate();
            operate.open(allDetails);
            if (!operate.isNeedDown()) {
                Intent mIntent = new Intent(BackupViewActivity.this, CloudFileDetailActivity.class);
                // Lists under 100 items are sent whole, and the tapped row's index is passed
                // unchanged.
                if (allDetails.size() < 100) { // 传递的列表最多100项
                    openSoftFileList = allDetails;
                } else if (allDetails.size() >= 100) {
                    openSoftFileList = new ArrayList<Details>();
                    // For a tap among the first 100 rows the window is items 0 to 99 and the index
                    // is unchanged. For example, position 40 in a 250-item list sends items 0 to
                    // 99 with index 40.
                    if (position < 100) {
                        for (int i = 0; i <= position; i++) {
                            openSoftFileList.add(allDetails.get(i));
                        }
                        for (int i = position + 1; i < 100; i++) {
                            openSoftFileList.add(allDetails.get(i));
                        }
    
                    } else if (position >= 100) {
                        // 取当前项前50个和后49个，当前项下标为50
                        if ((allDetails.size() - position) >= 50) {
                            // With at least 50 items from the tap to the end, the window is
                            // position-50 through position+49: 100 items, with the tapped one at
                            // index 50. For example, position 120 of 300 sends items 70 to 169.
                            for (int i = position - 50; i <= position; i++) {
                                openSoftFileList.add(allDetails.get(i));
                            }
                            for (int j = 1; j < 50; j++) {
                                openSoftFileList.add(allDetails.get(position + j));
                            }
                            position = 50;
                        } else {
                            // Near the end of the list the window is the last 100 items. With 150
                            // items and position 120, temp is 30 and index is 70, so items 50 to
                            // 120 and then 121 to 149 are sent, and the tapped item sits at index
                            // 70.
                            int temp = allDetails.size() - position;
                            int index = 100 - temp;
                            for (int i = index; i >= 0; i--) {
                                openSoftFileList.add(allDetails.get(position - i));
                            }
    
                            for (int i = position + 1; i < allDetails.size(); i++) {
                                openSoftFileList.add(allDetails.get(i));
                            }
                            position = index;
                        }
    
                    }
                }
                // The cast selects the Serializable putExtra overload, so every Details element
                // must be serializable. The result comes back through onActivityResult with
                // request code 0.
                mIntent.putExtra("files", (ArrayList<Details>) openSoftFileList);
                mIntent.putExtra("index", position);
                startActivityForResult(mIntent, 0);
            }
        }
    }

    /**
     * Routes each server reply by message code to the operate that handles it; codes not listed
     * are dropped. Code 13 goes to both the download operate and the create-folder operate.
     */
    @Override
    public void onResponse(int msgCode, Bundle data, boolean success, String response, Object context,
            MelridexServerException ex) {
        switch (msgCode) {
            case 13:
                DialogFactory.getInstance().getDownloadFileOperate().onResponse(msgCode, data, success, response,
                        context, ex);
                DialogFactory.getInstance().getCreateFolderOperate().onResponse(msgCode, data, success, response,
                        context, ex);
                break;
            case 29:
                // For code 29 the list operate is first pointed at the current navigation entry,
                // then handles the reply.
                DialogFactory.getInstance().getListPhotoOperate()
                        .setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
                        .onResponse(msgCode, data, success, response, context, ex);
                break;
            case 10:
                DialogFactory.getInstance().getUploadFileOperate()
                        .onResponse(msgCode, data, success, response, context, ex);
                break;
            case 9:
                DialogFactory.getInstance().getCreateFolderOperate()
                        .onResponse(msgCode, data, success, response, context, ex);
                break;
            case 39:
                DialogFactory.getInstance().getMoveFileOperate().onResponse(msgCode, data, success, response, context,
                        ex);
                break;
            case 15:
                DialogFactory.getInstance().getRenameOperate().onResponse(msgCode, data, success, response, context, ex);
                break;
            case 16:
                DialogFactory.getInstance().getDeleteOperate().onResponse(msgCode, data, success, response, context, ex);
                break;
            case 71:
                DialogFactory.getInstance().getListPhotoOperate().onResponse(msgCode, data, success, response, context,
                        ex);
                break;
            // Codes 51 and 32 to 37 all go to the link operate.
            case 51:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                DialogFactory.getInstance().getLinkOperate().onResponse(msgCode, data, success, response, context,
                        ex);
                break;
            default:
                break;
        }
    }

    /**
     * Every resume rebuilds the adapter and reloads it, then sets the header title for action 73
     * or 71.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDatas();
        if (action == 73) {
            headBar.getCenterTitleView().setText(R.string.ls_video_back_view_title);
        } else if (action == 71) {
            headBar.getCenterTitleView().setText(R.string.ls_photo_back_view_title);
        }

    }

    /**
     * Replaces the adapter with an empty one and zeroes the footer counts. It then starts a photo
     * or video load for the current navigation entry, depending on filter, and applies the pending
     * deletes and adds kept in LocalNavigation.
     */
    private void initDatas() {
        List<Details> cache = new ArrayList<Details>();
        adapter = new CloudFileAdapter(this, cache);
        tvFileCount.setText(new StringBuilder(Integer.toString(0)).append("个文件").toString());
        tvDirCount.setText(new StringBuilder(Integer.toString(0)).append("个文件夹").toString());
        adapter.setItemClick(this);
        listView.setAdapter(adapter);
        // 获取图片或视频列表
        if (1 == getFilter()) {
            DialogFactory.getInstance().getListPhotoOperate()
                    .setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
                    .startLoadPhoto(sort, order, offset, 1, false);
        } else {
            DialogFactory.getInstance().getListPhotoOperate()
                    .setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
                    .startLoadVideo(0, 0, 0, 1, false);
        }
        List<Details> deletes = LocalNavigation.getInstance().getDeleteList();
        for (int i = 0; i < deletes.size(); i++) {
            adapter.remove(deletes.get(i));
        }

        List<Details> adds = LocalNavigation.getInstance().getAddList();
        Details accept = LocalNavigation.getInstance().getCurrentDetails();
        boolean flg = false;
        // An addition is taken only if its parent ID equals the current entry's ID and the adapter
        // does not already hold it. The adapter is re-sorted once, and only when something was
        // added.
        for (int i = 0; i < adds.size(); i++) {
            Details detail = adds.get(i);

            if (detail.getParentID() == accept.getID() && adapter.getPosition(detail) < 0) {
                adapter.add(detail);
                flg = true;
            }
        }
        if (flg) {
            DetailsComparator comparator = new DetailsComparator();
            comparator.setMode(order);
            comparator.setSort(sort);
            adapter.sort(comparator);
        }
        // Both pending lists are emptied afterwards, so each change is applied at most once across
        // resumes.
        adds.clear();
        deletes.clear();
    }

    /**
     * Makes a fresh root Details at "/" both the current entry and the only entry on the
     * navigation stack. fallback finishes the activity when the stack holds just this entry.
     */
    private void resetNavigation() {
        LocalNavigation local = LocalNavigation.getInstance();

        Details root = new Details("/", "retreat");
        local.setCurrentDetails(root);

        // 将根目录加到导航列表
        local.getNavigations().clear();
        local.getNavigations().add(root);
    }

    /**
     * Leaves multi-select mode if it is active. It clears the selection, flips the mode, hides the
     * bottom bar and disables its actions, then restores the title to the backup title at the root
     * or to the current folder name. Does nothing before the adapter exists or outside multi mode.
     */
    private void revertTopStatus() {
        if (adapter != null && adapter.getIsMuliMode()) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            displayBottomTools(false);
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            // The mode is read again after the toggle, so swipe and pull settings follow the
            // resulting state. Multi mode turns off pull and sets swipe mode 0; otherwise
            // long-press swipe, swipe mode 3 and pull from start are turned on.
            if (adapter.getIsMuliMode()) {
                lv.getRefreshableView().setSwipeOpenOnLongPress(false);
                lv.setMode(PullToRefreshBase.Mode.DISABLED);
                lv.getRefreshableView().setSwipeMode(0);
            } else {
                lv.getRefreshableView().setSwipeOpenOnLongPress(true);
                lv.getRefreshableView().setSwipeMode(3);
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            LocalNavigation local = LocalNavigation.getInstance();
            if (local.getNavigations().size() <= 1) {
                headBar.getCenterTitleView().setText(R.string.ls_photo_back_view_title);
                headBar.getCenterDownArrowView().setVisibility(View.GONE);
                headBar.setShowDownArrow(false);
                return;
            }
            headBar.getCenterTitleView().setText(local.getCurrentDetails().getName());
            headBar.setShowDownArrow(false);
        }
    }

    /**
     * 当进入下一级目录的时候 对Navigation进行更新
     *
     * @param currenDetails
     */
    private void updateNavigation(Details currenDetails) {
        // The new entry becomes current and is pushed last, which matches fallback popping the
        // last entry. The title is the backup title when the path equals "/" ignoring case;
        // otherwise it is the entry name.
        LocalNavigation local = LocalNavigation.getInstance();
        local.setCurrentDetails(currenDetails);
        local.getNavigations().add(currenDetails);

        if ("/".equalsIgnoreCase(currenDetails.getPath())) {
            headBar.getCenterTitleView().setText(R.string.ls_photo_back_view_title);
            headBar.getCenterDownArrowView().setVisibility(View.GONE);

        } else {
            headBar.getCenterTitleView().setText(currenDetails.getName());
            headBar.getCenterDownArrowView().setVisibility(View.GONE);

        }
    }

    @Override
    public boolean isExist(Details detail) {
        return adapter.isExist(detail);
    }

    @Override
    public int getSort() {
        return sort;
    }

    @Override
    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getFilter() {
        return filter;
    }

    @Override
    public void setFilter(int filter) {
        this.filter = filter;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Footer counts give files as total rows minus folders: 12 rows with 3 folders show 9 files
     * and 3 folders. The pull-to-refresh indicator is completed only when hasMore is true.
     */
    @Override
    public void notifyView(boolean hasMore) {
        tvFileCount.setText(new StringBuilder(Integer.toString(adapter.getCount() - adapter.getFolderCount())).append(
                "个文件").toString());
        tvDirCount.setText(new StringBuilder(Integer.toString(adapter.getFolderCount())).append("个文件夹").toString());
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        if (hasMore) {
            lv.onRefreshComplete();
        }

        int size = LocalNavigation.getInstance().getNavigations().size();
    }

    /**
     * Shows the progress bar and hides the no-file view. hideWait(boolean) hides the bar and shows
     * the no-file view only when asked to.
     */
    @Override
    public void showWait() {
        findViewById(R.id.lw_back_view_progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.no_file).setVisibility(View.GONE);
    }

    @Override
    public void hideWait(boolean isNoFile) {
        findViewById(R.id.lw_back_view_progressbar).setVisibility(View.GONE);
        if (isNoFile) {
            findViewById(R.id.no_file).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideWait() {
        // Shows the no-file view only when the adapter has no rows.
        if (adapter.getCount() == 0) {
            hideWait(true);
        } else {
            hideWait(false);
        }
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void insert(Details detail, Integer index) {
        // Places the detail at the top of the list, then refreshes the counts and ends any
        // refresh.
        adapter.insert(detail, 0);
        notifyView();
    }

    @Override
    public void add(Details datail) {
        adapter.add(datail);
        notifyView();
    }

    @Override
    public void remove(Details details) {
        adapter.remove(details);
    }

    /**
     * Makes the same footer update as notifyView(boolean), but always completes the
     * pull-to-refresh indicator.
     */
    @Override
    public void notifyView() {
        tvFileCount.setText(new StringBuilder(Integer.toString(adapter.getCount() - adapter.getFolderCount())).append(
                "个文件").toString());
        tvDirCount.setText(new StringBuilder(Integer.toString(adapter.getFolderCount())).append("个文件夹").toString());
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        lv.onRefreshComplete();
        int size = LocalNavigation.getInstance().getNavigations().size();
    }

    /**
     * Back handling for the header's left button. In multi mode a press only leaves multi mode and
     * restores swipe, pull and the bottom bar. Otherwise it pops the stack: with [root, A, B] it
     * removes B, makes A current and reloads A's listing.
     */
    private void fallback() {
        if (adapter != null && adapter.getIsMuliMode()) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            headBar.getCenterTitleView().setText(R.string.ls_photo_back_view_title);
            headBar.setShowDownArrow(false);
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            if (adapter.getIsMuliMode()) {
                lv.setMode(PullToRefreshBase.Mode.DISABLED);
                lv.getRefreshableView().setSwipeMode(0);
                lv.getRefreshableView().setSwipeOpenOnLongPress(false);
            } else {
                lv.getRefreshableView().setSwipeOpenOnLongPress(true);
                lv.getRefreshableView().setSwipeMode(3);
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            displayBottomTools(adapter.getIsMuliMode());
            closeOpenedItems();
            return;
        }

        LocalNavigation local = LocalNavigation.getInstance();
        int size = local.getNavigations().size();
        // size is read before the pop, so index size-2 is the new last entry.
        if (size > 1) {
            local.getNavigations().remove((size - 1));
            Details parent = local.getNavigations().get(size - 2);
            local.setCurrentDetails(parent);
            headBar.getCenterTitleView().setText(parent.getName());
            headBar.getCenterDownArrowView().setVisibility(View.GONE);
            closeOpenedItems();
            adapter.clear();
            DialogFactory.getInstance().getListPhotoOperate()
                    .setCurrentDetails(parent)
                    .startLoadPhoto(sort, order, offset, 0, false);
        }

        if (local.getNavigations().size() <= 1) {
            headBar.getCenterTitleView().setText(R.string.ls_photo_back_view_title);
            headBar.getCenterDownArrowView().setVisibility(View.GONE);
        }

        // Uses the size from before any pop, so the activity finishes only when the press began
        // with the root as the sole entry.
        if (size <= 1) {
            finish();
        }
    }

    /**
     * When the clicked id is the row button id, the row index comes from the button's tag, which
     * must hold an Integer, and is stored in position. Otherwise the first selected item is used,
     * so at least one item must be selected.
     */
    public Details getSelectDetails(int id, int btnid, View v) {
        Details details;
        if (id == btnid) {
            position = (int) v.getTag();
            details = adapter.getItem(position);
        } else {
            details = adapter.getSelectedItems().get(0);
        }
        return details;
    }

    /**
     * Makes the same choice as getSelectDetails. It returns a one-item list for a row button, or
     * every selected item for a bottom-bar button.
     */
    public List<Details> getSelectDetailsList(int id, int btnid, View v) {
        List<Details> details;
        if (id == btnid) {
            position = (int) v.getTag();
            details = new ArrayList<Details>();
            details.add(adapter.getItem(position));
        } else {
            details = adapter.getSelectedItems();
        }
        return details;
    }

    @Override
    public void closeOpenedItems() {
        listView.closeOpenedItems();
    }

    @Override
    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * Leaves multi mode through revertTopStatus. If the adapter still reports multi mode
     * afterwards, it forces the mode off, hides the bottom bar and resets the right label to edit.
     */
    private void toggleMutliHiden() {
        revertTopStatus();
        if (adapter.getIsMuliMode()) {
            adapter.setMuliMode(false);
            displayBottomTools(false);
            headBar.getRightItem().setText("编辑");
        }
    }

    /**
     * Relists the current navigation entry with startListPhoto. This is the same call made on a
     * pull in action 71 and on message 65538.
     */
    @Override
    public void refresh() {
        Details current = LocalNavigation.getInstance().getCurrentDetails();
        DialogFactory.getInstance().getListPhotoOperate().startListPhoto(current);
    }

    @Override
    public View getBottomTools() {
        return bottomTools;
    }

    @Override
    public int activityType() {
        return MelridexConst.ACTIVITY_CLOUD_FILE_DETAIL;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Outside multi mode, positions beyond the adapter count are ignored.
        if (position > adapter.getCount() && !adapter.getIsMuliMode()) {
            return;
        }
        // The position is shifted down by one before it reaches toggleSelected, except that 0
        // stays 0. For example, position 3 acts on row 2.
        int realpostion = position - 1;
        if (realpostion < 0) {
            realpostion = position;
        }
        toggleSelected(realpostion);
    }

    @Override
    public void initMHandler() {
        // The no-argument Handler binds to the calling thread's Looper. Messages 2 and 5 add or
        // remove the Details in msg.obj, 12 redraws the rows, and 65537 hides the wait view and
        // refreshes the counts.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        Details add = (Details) msg.obj;
                        adapter.add(add);
                        break;
                    case 5:
                        Details del = (Details) msg.obj;
                        adapter.remove(del);
                        break;
                    case 12:
                        adapter.notifyDataSetChanged();
                        break;
                    case 65537:
                        hideWait(false);
                        notifyView();
                        break;
                    case 65539:
                        // Shows the no-file view when the list came back empty.
                        if (adapter.getCount() == 0) {
                            hideWait(true);
                        } else {
                            hideWait(false);
                        }
                        break;
                    case 65538:
                        // Without a network the wait view is hidden and no relist is started.
                        if (Utils.hasNoNet(MelridexContext.cxt)) {
                            hideWait();
                            break;
                        }
                        Details pullpage = LocalNavigation.getInstance().getCurrentDetails();
                        DialogFactory.getInstance().getListPhotoOperate().startListPhoto(pullpage);
                        break;
                    case -100:
                        Utils.MessageBox(BackupViewActivity.this, getResources().getString(R.string.ls_selected_info));
                        break;
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver kept by the getWpsOpenOfficeOperate operate is unregistered and the shared
        // DialogFactory is torn down, both before the base cleanup.
        DialogFactory.getInstance().getWpsOpenOfficeOperate().unRegisterReceiver();
        DialogFactory.getInstance().destory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Each row button and its bottom-bar twin share a branch; the helpers tell them apart by
        // comparing the id with the row button id. Download, move and delete leave multi mode
        // before starting, rename uses revertTopStatus, and link keeps the selection while closing
        // swiped rows.
        int id = v.getId();
        if (id == R.id.btnListDownload || id == R.id.btnBottomDownload) {// 下载点击事件
            // The swipe animation time is set to 1 while the open rows close, then set to 0.
            listView.setAnimationTime(1);
            closeOpenedItems();
            listView.setAnimationTime(0);
            List<Details> details = getSelectDetailsList(id, R.id.btnListDownload, v);
            toggleMutliHiden();
            DialogFactory.getInstance().getDownloadFileOperate().startDownLoad(details);
        } else if (id == R.id.btnListMove || id == R.id.btnBottomMove) {
            List<Details> details = getSelectDetailsList(id, R.id.btnListMove, v);
            toggleMutliHiden();
            DialogFactory.getInstance().getMoveFileOperate().startMoveSelect(details);
        } else if (id == R.id.btnListDelete || id == R.id.btnBottomDelete) {
            List<Details> details = getSelectDetailsList(id, R.id.btnListDelete, v);
            toggleMutliHiden();
            DialogFactory.getInstance().getDeleteOperate().startFileDelete(details);
        } else if (id == R.id.btnListRename || id == R.id.btnBottomRename) {
            // Rename works on a single item: the tapped row, or the first selected item.
            Details details = getSelectDetails(id, R.id.btnListRename, v);
            revertTopStatus();
            DialogFactory.getInstance().getRenameOperate().show();
            DialogFactory.getInstance().getRenameOperate().setRenameText(details);
            DialogFactory.getInstance().getRenameOperate().setDetails(details);
        } else if (id == R.id.btnListLink || id == R.id.btnBottomLink) {
            List<Details> details = getSelectDetailsList(id, R.id.btnListLink, v);
            LinkOperate linkOperate = DialogFactory.getInstance().getLinkOperate();
            linkOperate.setDetails(details);
            linkOperate.show();
            closeOpenedItems();
        } else if (id == R.id.btnSort) {
            // The sort menu is anchored to the sort button's parent view, and the button is marked
            // selected.
            DialogFactory.getInstance().getSortListOperate().show((View) v.getParent());
            v.setSelected(true);
        } else if (id == R.id.lw_head_btn_right) {
            toggleSelectedByRight(v);
        } else if (id == R.id.lw_btn_head_left) {
            fallback();
        }
    }

    /**
     * A three-state switch keyed on the right button's label. Select-all selects every row and
     * becomes cancel; cancel clears the selection, leaves multi mode and becomes edit; any other
     * label enters multi mode and becomes select-all. These strings must match the ones set in
     * toggleSelected, revertTopStatus and fallback.
     */
    private void toggleSelectedByRight(View view) {
        if (adapter == null) {
            return;
        }
        listView.closeOpenedItems();
        // The button's selected state mirrors whether the bottom bar was visible before this
        // press.
        view.setSelected(bottomTools.getVisibility() == View.VISIBLE);
        if ("全选".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
            headBar.getRightItem().setText("取消");
            adapter.toggleSelectedAll(true);
            String title = String
                    .format(getResources().getString(R.string.ls_lw_multi_selected_title),
                            adapter.getSelectedCount());
            headBar.getCenterTitleView().setText(title);
            headBar.setShowDownArrow(false);
            List<Details> selectedItems = adapter.getSelectedItems();
            Integer selectFileCountInteger = adapter.getSelectFileCountInteger();
            Integer selectFolderCountInteger = adapter.getSelectFolderCountInteger();
            DialogFactory.getInstance().getBottomStateOperate()
                    .setBottomavailable(selectedItems.size(), selectFileCountInteger,
                            selectFolderCountInteger);
        } else if ("取消".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            headBar.getCenterTitleView().setText(R.string.ls_photo_back_view_title);
            headBar.setShowDownArrow(false);
            displayBottomTools(adapter.getIsMuliMode());
            LocalNavigation local = LocalNavigation.getInstance();
            // Inside a folder, the folder name replaces the backup title set just above.
            if (local.getNavigations().size() > 1) {
                Details current = local.getCurrentDetails();
                headBar.getCenterTitleView().setText(current.getName());
                headBar.setShowDownArrow(false);
            }
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
        } else {
            headBar.setShowDownArrow(false);
            headBar.getRightItem().setText("全选");
            String title = String
                    .format(getResources().getString(R.string.ls_lw_multi_selected_title),
                            adapter.getSelectedCount());
            headBar.getCenterTitleView().setText(title);
            adapter.toggleMutliMode();
            displayBottomTools(adapter.getIsMuliMode());
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
        }

        // 是否开启Swipe事件,PULL_FROM_START
        if (adapter.getIsMuliMode()) {
            // Multi mode turns off pull-to-refresh, long-press opening and swiping (mode 0).
            // Normal mode restores swipe mode 3, long-press and pull from start.
            lv.setMode(PullToRefreshBase.Mode.DISABLED);
            lv.getRefreshableView().setSwipeOpenOnLongPress(false);
            lv.getRefreshableView().setSwipeMode(0);
        } else {
            lv.getRefreshableView().setSwipeOpenOnLongPress(true);
            lv.getRefreshableView().setSwipeMode(3);
            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        closeOpenedItems();
    }

    public void displayBottomTools(Boolean flag) {
        if (flag) {
            bottomTools.setVisibility(View.VISIBLE);
        } else {
            bottomTools.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including request code 0 from the detail screen opened in toggleSelected,
        // is passed on to DialogFactory.
        super.onActivityResult(requestCode, resultCode, data);
        MLog.i("onActivityResult", "aaaa");
        DialogFactory.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
