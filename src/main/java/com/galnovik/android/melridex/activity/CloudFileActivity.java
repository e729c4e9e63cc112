/*
 * Shows one cloud folder as a pull-to-refresh swipe list inside a parent tab activity, so the user
 * can browse into folders, open files or image sets, and run download, move, delete, rename and
 * link actions on one row or on a multi-selection. The requests themselves are made by operation
 * objects from the DialogFactory singleton, which onCreate binds to this activity. Their results
 * come back through onResponse, which routes each request code to its operation, and through
 * mHandler messages that update the adapter and the wait indicator. The folder path lives in the
 * LocalNavigation singleton as a stack whose first entry is the root, so a stack size of 1 means
 * the root. Multi-select state is held by the adapter and mirrored in four places: the right
 * header button's text, the parent's bottom tool bar, and the list's swipe and pull modes.
 */
package com.galnovik.android.melridex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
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
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.BaseSwipeListViewListener;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the list parameters, list hooks and adapter that the DialogFactory operations read and
 * call through the overridden getters, setters and notify methods below. It must run with a
 * CloudTabActivity as its parent, because initView casts getParent() to that type and takes the
 * bottom tool bar from it.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class CloudFileActivity extends BaseHttpActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ListOperateCallback,
        ListParamsCallback, ListAdapterCallback {

    private HeadBar headBar;
    // Host tab activity; it owns the bottom tool bar and shows or hides it through
    // displayBottomTools.
    private CloudTabActivity parent;
    private CloudFileAdapter adapter;
    public PullToRefreshSwipeListView lv;
    protected SwipeListView listView;
    private View bottomTools;
    private TextView tvFileCount, tvDirCount;
    // Row index read from the tag of the last clicked row button; it is set by getSelectDetails
    // and getSelectDetailsList.
    private int position;
    // Grant callbacks are kept per request code until onRequestPermissionsResult runs them; a
    // second request with the same code replaces the earlier entry.
    private Map<Integer,Runnable> allowablePermissionRunnables = new HashMap<>();
    // Optional deny callbacks, keyed the same way. If a code has no entry here, the deny path hits
    // a null, and the catch in onRequestPermissionsResult swallows the error.
    private Map<Integer,Runnable> disallowablePermissionRunnables = new HashMap<>();

    // listparams......by start====
    private int offset = 0;
    // Passed as the second argument of the startLoadData calls in initDatas, toggleSelected and
    // fallback.
    private int limit = 10000;
    // Sort and order both start at 0. The pull-to-refresh reload reads them back through getSort
    // and getOrder, and initDatas uses them to configure the DetailsComparator.
    protected int sort = 0;
    protected int order = 0;
    // Category filter. setCenterTitleByFilter maps 0 to 7 to a header title, and every folder load
    // passes this value on.
    private int filter = 0;

    // listparams......by end

    // listopearte......by start
    private int action = 8;// 第一次进来，都是list操作
    // listopearte......by end
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // DialogFactory is a shared singleton. It is torn down and re-bound to this activity
        // before any operation is fetched, so the popups prepared below are built for this
        // activity.
        super.onCreate(savedInstanceState);
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_cloud_file);
        DialogFactory.getInstance().destory();
        DialogFactory.getInstance().setParams(this, this);
        setAction(8);
        // Puts the root entry on the navigation stack before the first load in onResume reads the
        // current folder.
        resetNavigation();// 初始化导航
        initView();// 初始化view,先于消息监听
        initListView();
        DialogFactory.getInstance().getFilterOperate().initAllPopup();// 预先创建
        DialogFactory.getInstance().getSortListOperate().create();
        DialogFactory.getInstance().getSearchOperate().initSearch();
        // If permission is granted, readContact runs; if refused, a long toast is shown. Below
        // Android 6, or when the permission is already held, the grant callback runs at once.
        requestPermission(
                REQUEST_CODE_READ_CONTACT,
                Manifest.permission.CAMERA,
                new Runnable() {
                    @Override
                    public void run() {
                        readContact();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        readContactDenied();
                    }
                });
    }


    private void readContactDenied() {
        Toast.makeText(this,"云箱调用摄像头权限不足，将导致相应功能无法正常使用！" , Toast.LENGTH_LONG).show();
    }

    // Registers the callbacks before asking, because the answer arrives later in
    // onRequestPermissionsResult. A null grant callback is rejected up front, while a null deny
    // callback is allowed.
    protected void requestPermission(int requestCode, String permission, Runnable allowableRunnable, Runnable disallowableRunnable){
        if(allowableRunnable == null){
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowablePermissionRunnables.put(requestCode, allowableRunnable);
        if(disallowableRunnable != null){
            disallowablePermissionRunnables.put(requestCode, disallowableRunnable);
        }

        // 判断是否已经有了相应的权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install time, so the check is skipped and
            // the grant callback runs directly.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
                // Returns here so the grant callback runs only after the user answers.
                return;
            }
        }
        allowableRunnable.run();
    }


    // 如果你的app需要兼容支持Android 6 以下的系统，则Override支持就需要注意
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, because each request asks for a single permission. An
        // empty result array, which Android delivers when a request is interrupted, throws inside
        // the try, as does a missing deny callback. Either way the error is dropped and no
        // callback runs.
        try{
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // 同意权限，允许运行
                allowablePermissionRunnables.get(requestCode).run();
            }else{
                //不同意权限 ，则不允许运行
                disallowablePermissionRunnables.get(requestCode).run();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so pending additions and
        // deletions held in LocalNavigation are applied each time.
        initDatas();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and releases the factory state bound in onCreate before the
        // base class finishes destroying the activity.
        DialogFactory.getInstance().getWpsOpenOfficeOperate().unRegisterReceiver();
        DialogFactory.getInstance().destory();
        super.onDestroy();
    }

    private void initView(){
        this.headBar = (HeadBar) findViewById(R.id.lw_headbar);
        // The cast is unchecked, so this activity only works embedded in a CloudTabActivity. The
        // bottom buttons below live in the parent's view but report their clicks to this
        // activity's onClick.
        parent = (CloudTabActivity) getParent();
        findViewById(R.id.btnSort).setOnClickListener(this);
        headBar.getRightItem().setOnClickListener(this);
        headBar.getCenterView().setOnClickListener(this);
        headBar.getLeftItem().setOnClickListener(this);

        bottomTools = parent.getBottomToolsView();
        bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomRename).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomMove).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomDownload).setOnClickListener(this);
    }

    @Override
    public void onResponse(int what, Bundle params, boolean success, String msg, Object result, MelridexServerException exception) {
        // Hands each finished request to the operation that owns that request code; the operation
        // then updates the list through this activity's callbacks. Codes not listed are ignored.
        switch (what) {
            case 8:
                DialogFactory.getInstance().getListFileOperate().onResponse(what, params, success, msg, result, exception);
                break;
            case 10:
                DialogFactory.getInstance().getUploadFileOperate().onResponse(what, params, success, msg, result, exception);
                break;
            case 9:
                DialogFactory.getInstance().getCreateFolderOperate().onResponse(what, params, success, msg, result, exception);
                break;
            case 15:
                DialogFactory.getInstance().getRenameOperate().onResponse(what, params, success, msg, result, exception);
                break;
            case 39:
                DialogFactory.getInstance().getMoveFileOperate().onResponse(what, params, success, msg, result, exception);
                break;
            // Code 13 is delivered to two operations: the download one first, then the
            // folder-creation one.
            case 13:
                DialogFactory.getInstance().getDownloadFileOperate().onResponse(what, params, success, msg, result, exception);
                DialogFactory.getInstance().getCreateFolderOperate().onResponse(what, params, success, msg, result, exception);
                break;
            // Seven codes share the link operation, which receives the exact code in what.
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 51:
                DialogFactory.getInstance().getLinkOperate().onResponse(what, params, success, msg, result, exception);
                break;
            case 16:
                DialogFactory.getInstance().getDeleteOperate().onResponse(what, params, success, msg, result, exception);
                break;
            case 29:
                DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails()).onResponse(what, params, success, msg, result, exception);
                break;
            default:
                break;
        }
    }

    // Sets up the pull-to-refresh list: footer counts, empty view, swipe and click handling, and
    // the refresh reload. It must run after setContentView and before initDatas, which uses
    // tvFileCount, tvDirCount and listView.
    private void initListView() {
        View footerView = getLayoutInflater().inflate(R.layout.ls_list_cloud_foot,
                null);
        lv = (PullToRefreshSwipeListView) findViewById(R.id.lv);
        View emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
        lv.setEmptyView(emptyView);
        TextView noFileTv = (TextView) findViewById(R.id.nofile_tv);
        noFileTv.setText(getResources().getText(R.string.ls_no_file_bg_text));

        // The progress bar stays visible until hideWait is called from the handler or from an
        // operation callback.
        showWait();

        listView = lv.getRefreshableView();
        // The footer is a list row after the adapter items, which is why onItemClick and
        // toggleSelected compare positions with adapter.getCount().
        listView.addFooterView(footerView);
        footerView.setVisibility(View.VISIBLE);

        listView.requestFocus();
        tvFileCount = (TextView) footerView.findViewById(R.id.tvFileCount);
        tvDirCount = (TextView) footerView.findViewById(R.id.tvDirCount);
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // Tapping the front view of a swipe row selects or opens it through the same
                // toggleSelected path as an item click.
                toggleSelected(position);
            }
        });

        listView.setOnItemClickListener(this);

        // Reaching the end of the list triggers nothing.
        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        //将滑动事件分发到本地的OnScrolListener
        lv.setOnScrollListener(lv.getRefreshableView().getScrollListener());
        // Any pull closes swiped-open rows so their buttons do not stay exposed during the
        // refresh.
        lv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<SwipeListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                refreshView.getRefreshableView().closeOpenedItems();
            }
        });

        // Set a listener to be invoked when the list should be refreshed.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Stamps the refresh header with the current date and time before starting the
                // reload.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新ui
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                Details details = LocalNavigation.getInstance().getCurrentDetails();
                // The request repeated depends on the current action. Action 8 relists through the
                // list operation. Action 29 reloads through the load operation with that
                // operation's own wait indicator turned off. Any other action starts nothing here.
                if (CloudFileActivity.this.getAction() == 8) {
                    DialogFactory.getInstance().getListFileOperate().startListFile(details);
                } else if (CloudFileActivity.this.getAction() == 29) {
                    DialogFactory.getInstance().getLoadDataOperate().setCanShowWait(false);
                    DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details).startLoadData(CloudFileActivity.this.filter, CloudFileActivity.this.getSort(), CloudFileActivity.this.getOrder());
                }
            }
        });
    }

    // Replaces any stack left in the singleton with a single root entry at path "/". Throughout
    // this class, a stack size of 1 therefore means the root.
    private void resetNavigation() {
        LocalNavigation localNavigation = LocalNavigation.getInstance();
        Details details = new Details("/", "retreat");
        localNavigation.setCurrentDetails(details);
        localNavigation.getNavigations().clear();
        localNavigation.getNavigations().add(details);
    }

    // Pushes the opened folder and retitles the header. Only the root path keeps the fixed
    // cloud-files title and the visible down arrow; any other folder shows its own name.
    private void updateNavigation(Details details) {
        LocalNavigation localNavigation = LocalNavigation.getInstance();
        localNavigation.setCurrentDetails(details);
        localNavigation.getNavigations().add(details);
        if ("/".equalsIgnoreCase(details.getPath())) {
            headBar.getCenterTitleView().setText(R.string.ls_lw_clould_files);
            headBar.getCenterDownArrowView().setVisibility(View.VISIBLE);
        } else {
            headBar.getCenterTitleView().setText(details.getName());
            headBar.getCenterDownArrowView().setVisibility(View.GONE);
        }
    }

    // Creates the adapter and starts the first load only once; later resumes just apply pending
    // changes from LocalNavigation. Deletions are removed whatever folder they came from.
    // Additions are kept only if their parent ID equals the current folder's ID and the adapter
    // does not already hold them. For example, inside folder 42 an item with parent 42 is added
    // and triggers a re-sort, while one with parent 7 is dropped. Both lists are cleared at the
    // end, so each change is applied once.
    private void initDatas() {
        if (adapter == null) {
            adapter = new CloudFileAdapter(this, new ArrayList<Details>());
            tvFileCount.setText("0个文件");
            tvDirCount.setText("0个文件夹");
            adapter.setItemClick(this);
            listView.setAdapter(adapter);
            // 第一次进入时加载数据
            DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails()).startLoadData(filter, limit, order);
        }
        // 获取删除的对象
        List<Details> deleteList = LocalNavigation.getInstance().getDeleteList();
        for (int i = 0; i < deleteList.size(); i++) {
            adapter.remove(deleteList.get(i));
        }
        // 获取增加的对象
        List<Details> addList = LocalNavigation.getInstance().getAddList();
        Details addPrarent;
        Details currentDetails = LocalNavigation.getInstance().getCurrentDetails();
        boolean issort = false;
        for (int i = 0; i < addList.size(); i++) {
            addPrarent = addList.get(i);
            // 只添加属于当前目录且尚未在列表中的对象
            if ((addPrarent.getParentID() == (currentDetails.getID())) && adapter.getPosition(addPrarent) < 0) {
                adapter.add(addPrarent);
                issort = true;
            }
        }
        // Added items go to the end, so the list is re-sorted only when something was added, using
        // the activity's current order as the comparator mode and sort as its key.
        if (issort) {
            DetailsComparator detailsComparator = new DetailsComparator();
            detailsComparator.setMode(order);
            detailsComparator.setSort(sort);
            adapter.sort(detailsComparator);
        }
        addList.clear();
        // 清空删除记录
        deleteList.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Rows past the adapter, such as the footer, are ignored outside multi-select (position
        // counts the header row first). In multi-select, toggleSelected rejects them itself.
        if (position > adapter.getCount() && !adapter.getIsMuliMode()) {
            return;
        }

        // 加上header和footer
        if (--position < 0)
            position = 0;
        // Example with a header row and five items: row 1 becomes index 0 and row 5 becomes index
        // 4, while row 0 is clamped to index 0.
        toggleSelected(position);
    }

    // Handles a tap on an adapter index. In multi-select mode it flips that item's selection and
    // refreshes the header and bottom bar; otherwise it opens a folder or a file. Indices at or
    // past the adapter count, such as the footer, do nothing.
    public void toggleSelected(int position) {

        if (position >= adapter.getCount()) {//header/footer
            return;
        }
        // 判断是否是多选模式
        if (adapter.getIsMuliMode()) {
            adapter.toggleSelected(position);
            // The right button offers select-all while any item is unselected, and cancel once all
            // are selected. toggleSelectedByRight reads this label to decide its next step.
            if (adapter.getSelectedCount() < adapter.getCount()) {
                headBar.getRightItem().setText("全选");
            } else if (adapter.getSelectedCount() == adapter.getCount()) {
                headBar.getRightItem().setText("取消");
            }
            String title = String.format(getResources().getString(
                    R.string.ls_lw_multi_selected_title),
                    adapter.getSelectedCount());
            headBar.getCenterTitleView().setText(title);
            // bottomTools需要有选择的是文件文件夹分享
            List<Details> selectedItems = adapter.getSelectedItems();
            Integer selectFileCountInteger = adapter.getSelectFileCountInteger();
            Integer selectFolderCountInteger = adapter.getSelectFolderCountInteger();
            // The bottom bar sets which buttons are usable from the total selected and the
            // separate file and folder counts.
            DialogFactory.getInstance().getBottomStateOperate().setBottomavailable(selectedItems.size(), selectFileCountInteger, selectFolderCountInteger);
        } else {

            Details details = adapter.getItem(position);

            // A file type above zero is handled as a folder: the counts are reset, the folder is
            // pushed on the navigation stack, and the list is emptied before its contents load.
            if (details.getFileType() > 0) {// 判断是文件夹
                tvFileCount.setText("0个文件");
                tvDirCount.setText("0个文件夹");
                updateNavigation(details);
                closeOpenedItems();
                adapter.clear();//清除以前
                DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details).startLoadData(filter, limit, order);
            } else {
                // 对所有图片进行处理
                List<Details> files = new ArrayList<Details>();
                // Only type-0 items with a thumbnail open as a gallery. The tapped position is
                // converted from an adapter index to an index within the image list.
                if (details.getFileType() == 0 && details.isThumbExists()) {
                    files = adapter.getAllImages();
                    position = adapter.getImagesPostion(position);
                    // 图片过多时只取当前图片附近的100张
                    if (files.size() >= 100) {
                        List<Details> filePageList = new ArrayList<Details>();
                        int halfPageSize = 100 / 2;
                        if (position < 100) {
                            for (int i = 0; i <= position; i++) {
                                filePageList.add(files.get(i));
                            }
                            for (int i = position + 1; i < 100; i++) {
                                filePageList.add(files.get(i));
                            }
                        } else if (position >= 100) {
                            int size = files.size();
                            int surSize = size - position;
                            if (surSize >= halfPageSize) {
                                int start = position - halfPageSize;
                                for (int i = start; i <= position; i++) {
                                    filePageList.add(files.get(i));
                                }
                                for (int i = 1; i < halfPageSize; i++) {
                                    filePageList.add(files.get(position + i));
                                }
                                position = halfPageSize;
                            } else {
                                int start = 100
                                        - surSize;
                                for (int i = start; i >= 0; i--) {
                                    filePageList.add(files.get(position - i));
                                }
                                for (int i = position + 1; i < size; i++) {
                                    filePageList.add(files.get(i));
                                }
                                position = start;
                            }
                        }
                        files = filePageList;
                    }
                } else {
                    // 这个代表单个文档的情况,注意是单击模式
                    files.add(details);
                }

                OpenSoftDownOperate openSoftDownOperate = DialogFactory.getInstance().getOpenSoftDownOperate();
                // The open operation decides whether the files must be downloaded first; the
                // detail screen opens here only when it reports that no download is needed.
                openSoftDownOperate.open(files);
                boolean isNeedDown = openSoftDownOperate.isNeedDown();
                if (!isNeedDown) {
                    // 非下载的文件启动图片详情界面
                    Intent intent = new Intent(this, CloudFileDetailActivity.class);
                    intent.putExtra("files", (ArrayList<Details>) files);
                    // A one-file list always opens at index 0, because for a plain document
                    // position still holds an adapter index.
                    intent.putExtra("index", files.size() == 1 ? 0 : position);
                    // Started for a result, so onActivityResult forwards the outcome to the shared
                    // factory when the detail screen closes.
                    startActivityForResult(intent, 0);
                }
            }
        }
    }

    // Serves both the per-row swipe buttons and the bottom tool bar; each pair of IDs runs the
    // same action. A row button acts on that row's item, and the bottom button acts on the
    // multi-selection.
    @Override
    public void onClick(final View view) {
        Tracker.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.btnListDownload
                || viewId == R.id.btnBottomDownload) {
            // Animation time is set to 1 while the swiped row closes, so it closes almost at once,
            // and then set to 0.
            listView.setAnimationTime(1);
            closeOpenedItems();
            listView.setAnimationTime(0);
            // The targets are read before toggleMutliHiden runs, because that call clears the
            // adapter's selection through revertTopStatus.
            List<Details> selectDetailsList = getSelectDetailsList(viewId, R.id.btnListDownload, view);
            toggleMutliHiden();
            // 下载
            DialogFactory.getInstance().getDownloadFileOperate().startDownLoad(selectDetailsList);
        } else if (viewId == R.id.btnBottomMove
                || viewId == R.id.btnListMove) {// 移动到
            List<Details> selectDetailsList = getSelectDetailsList(viewId, R.id.btnListMove, view);
            // 取消多选模式与解除slide事件保证移动到页面不会被下拉刷新或者下拉状态的复位影响，而导致多选模块隐藏
            toggleMutliHiden();
            // 移动到
            DialogFactory.getInstance().getMoveFileOperate().startMoveSelect(selectDetailsList);
        } else if (viewId == R.id.btnBottomDelete
                || viewId == R.id.btnListDelete) {
            List<Details> selectDetailsList = getSelectDetailsList(viewId, R.id.btnListDelete, view);
            // 删除
            toggleMutliHiden();
            DialogFactory.getInstance().getDeleteOperate().startFileDelete(selectDetailsList);
        } else if (viewId == R.id.btnListRename
                || viewId == R.id.btnBottomRename) {
            // Rename works on a single item: the row's item, or in multi-select the first selected
            // item, so at least one must be selected there.
            Details selectDetails = getSelectDetails(viewId, R.id.btnListRename, view);
            revertTopStatus();
            // 必须先show()后setRenameText()
            DialogFactory.getInstance().getRenameOperate().show();
            DialogFactory.getInstance().getRenameOperate().setRenameText(selectDetails);
            DialogFactory.getInstance().getRenameOperate().setDetails(selectDetails);
        } else if (viewId == R.id.btnListLink
                || viewId == R.id.btnBottomLink) {
            // 分享、链接
            List<Details> selectDetailsList = getSelectDetailsList(viewId, R.id.btnListLink, view);
            // Unlike download, move and delete, sharing does not leave multi-select mode; it only
            // closes the swiped row after the dialog is shown.
            LinkOperate linkOperate = DialogFactory.getInstance().getLinkOperate();
            linkOperate.setDetails(selectDetailsList);
            linkOperate.show();

            closeOpenedItems();// 关闭删除按钮
        } else if (viewId == R.id.btnSort) {
            DialogFactory.getInstance().getSortListOperate().show((View) view.getParent());
            // Anchors the sort popup on the button's parent view and marks the button as selected.
            view.setSelected(true);
        } else if (viewId == R.id.lw_head_btn_right) {
            toggleSelectedByRight(view);
        } else if (viewId == R.id.lw_head_btn_center) {
            // The filter popup opens only at the root and only outside multi-select mode.
            if (LocalNavigation.getInstance().getNavigations().size() > 1) {
                return;
            } else if (adapter.getIsMuliMode()) {
                return;
            } else {
                DialogFactory.getInstance().getFilterOperate().show();
            }
        } else if (viewId == R.id.lw_btn_head_left) {
            //1-->回到多选的模式？ 2-->退回上一级
            fallback();
        }
    }

    // Cycles the right header button through three labels. Select-all selects every item and
    // switches the label to cancel. Cancel clears the selection, leaves multi-select and shows
    // edit. Any other label enters multi-select and shows select-all. The label text is the state,
    // so changing it elsewhere changes this flow.
    private void toggleSelectedByRight(View view) {
        if (adapter == null)
            return;
        listView.closeOpenedItems();
        // The button's selected look follows whether the bottom bar was visible before this click.
        boolean isShowBottomTools = bottomTools.getVisibility() == View.VISIBLE ? true : false;
        view.setSelected(isShowBottomTools);

        if ("全选".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
            headBar.getRightItem().setText("取消");
            adapter.toggleSelectedAll(true);
            String title = String.format(getResources().getString(R.string.ls_lw_multi_selected_title), adapter.getSelectedCount());
            headBar.getCenterTitleView().setText(title);
            headBar.setShowDownArrow(false);
            List<Details> selectedItems = adapter.getSelectedItems();
            Integer selectFileCountInteger = adapter.getSelectFileCountInteger();
            Integer selectFolderCountInteger = adapter.getSelectFolderCountInteger();
            DialogFactory.getInstance().getBottomStateOperate().setBottomavailable(selectedItems.size(), selectFileCountInteger, selectFolderCountInteger);
        } else {
            if ("取消".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
                headBar.getRightItem().setText("编辑");
                adapter.clearSelected();
                adapter.toggleMutliMode();
                // 设置头部模式
                setCenterTitleByFilter(filter);
                headBar.setShowDownArrow(true);
                parent.displayBottomTools(adapter.getIsMuliMode());
                // 恢复到当前目录名称
                // 判断退回的目录是否是根目录，是的话显示云端文件格式，否则显示对应的目录名称
                LocalNavigation localNavigation = LocalNavigation.getInstance();
                // Inside a subfolder the header goes back to the folder name instead of the filter
                // title set just above.
                int index = localNavigation.getNavigations().size();
                if (index > 1) {
                    Details currentDetails = localNavigation.getCurrentDetails();
                    headBar.getCenterTitleView().setText(currentDetails.getName());
                    headBar.setShowDownArrow(false);
                }
                DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            } else {
                headBar.setShowDownArrow(false);
                headBar.getRightItem().setText("全选");
                String title = String.format(getResources().getString(R.string.ls_lw_multi_selected_title), adapter.getSelectedCount());
                headBar.getCenterTitleView().setText(title);
                adapter.toggleMutliMode();
                parent.displayBottomTools(adapter.getIsMuliMode());
                DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            }
        }

        // 多选开启时无下拉刷新事件
        if (adapter.getIsMuliMode()) {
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

    // Filter values 0 to 7 each have their own title; any other value keeps the plain cloud-files
    // title.
    public void setCenterTitleByFilter(Integer filter) {
        String centerTileName = "云端文件";
        switch (filter) {
            case 0:
                centerTileName = "云端文件";
                break;
            case 1:
                centerTileName = "云端图片";
                break;
            case 2:
                centerTileName = "云端文档";
                break;
            case 3:
                centerTileName = "云端视频";
                break;
            case 4:
                centerTileName = "云端音乐";
                break;
            case 5:
                centerTileName = "云端应用";
                break;
            case 6:
                centerTileName = "云端压缩包";
                break;
            case 7:
                centerTileName = "云端收藏";
                break;
            default:
                break;
        }
        headBar.getCenterTitleView().setText(centerTileName);
    }

    // When the clicked view is the row button, its tag holds the row index, which is also stored
    // in position. Otherwise the first selected item is used, so the selection must not be empty.
    public Details getSelectDetails(int viewId, int targetID, View view) {
        Details selectDetails;
        if (viewId == targetID) {
            position = (Integer) view.getTag();
            selectDetails = adapter.getItem(position);
        } else {
            List<Details> selectedItems = adapter.getSelectedItems();//只取第一个
            selectDetails = selectedItems.get(0);
        }
        return selectDetails;
    }

    // Makes the same choice as getSelectDetails but returns the adapter's whole selection in the
    // bottom-bar case; the row-button case wraps one item in a new list.
    public List<Details> getSelectDetailsList(int viewId, int targetID, View view) {
        List<Details> selectDetailsList;
        if (viewId == targetID) {
            position = (Integer) view.getTag();
            selectDetailsList = new ArrayList<Details>();
            selectDetailsList.add(adapter.getItem(position));
        } else {
            selectDetailsList = adapter.getSelectedItems();
        }
        return selectDetailsList;
    }

    @Override
    public void notifyView(boolean isStopAnimator) {
        // Files are counted as all items minus folders; for example, 12 items with 3 folders show
        // 9 files and 3 folders.
        tvFileCount.setText((adapter.getCount() - adapter.getFolderCount()) + "个文件");
        tvDirCount.setText(adapter.getFolderCount() + "个文件夹");
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        // The refresh header stops spinning only when asked, unlike the no-argument version, which
        // always stops it.
        if (isStopAnimator) {
            lv.onRefreshComplete();
        }
        int navigations = LocalNavigation.getInstance().getNavigations().size();
    }

    @Override
    public void notifyView() {
        tvFileCount.setText((adapter.getCount() - adapter.getFolderCount()) + "个文件");
        tvDirCount.setText(adapter.getFolderCount() + "个文件夹");
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        lv.onRefreshComplete();
        int navigations = LocalNavigation.getInstance().getNavigations().size();
    }

    @Override
    public void initMHandler() {
        // Messages from the operations change the list on this handler's thread. Messages 5 and 2
        // carry a Details in obj and change the adapter without refreshing the footer counts.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 65537:
                        hideWait(false);
                        notifyView();
                        return;
                    case 12:
                        adapter.notifyDataSetChanged();
                        return;
                    case -100:
                        Utils.MessageBox(CloudFileActivity.this, getResources().getString(R.string.ls_selected_info));
                        return;
                    case 5:
                        Details rmdetails = (Details) msg.obj;
                        adapter.remove(rmdetails);
                        return;
                    case 2:
                        Details adddetails = (Details) msg.obj;
                        adapter.add(adddetails);
                        return;
                    case 65538:
                        // With no network the spinner is stopped and nothing is relisted;
                        // otherwise the current folder is listed again.
                        if (Utils.hasNoNet(MelridexContext.cxt)) {//弹出no net work dialog 之后不再进行图标的转动
                            hideWait();
                            return;
                        }
                        Details currentDetails = LocalNavigation.getInstance().getCurrentDetails();
                        DialogFactory.getInstance().getListFileOperate().startListFile(currentDetails);
                        return;
                    case 65539:
                        // The empty view is shown only when the adapter holds no items.
                        if (adapter.getCount() == 0) {
                            hideWait(true);//should show no file ...
                        } else {
                            hideWait(false);
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    // Leaves multi-select mode if it is on and restores the header, bottom bar and list modes. It
    // does nothing outside that mode or before the adapter exists.
    private void revertTopStatus() {
        if (adapter != null && adapter.getIsMuliMode()) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            parent.displayBottomTools(adapter.getIsMuliMode());
            // 设置down的可视状态
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            // The mode is read again after the toggle, so the list settings match whatever state
            // toggleMutliMode produced.
            if (adapter.getIsMuliMode()) {
                lv.getRefreshableView().setSwipeOpenOnLongPress(false);
                lv.setMode(PullToRefreshBase.Mode.DISABLED);
                lv.getRefreshableView().setSwipeMode(0);
            } else {
                lv.getRefreshableView().setSwipeOpenOnLongPress(true);
                lv.getRefreshableView().setSwipeMode(3);
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // 设置头部模式
            LocalNavigation localNavigation = LocalNavigation.getInstance();
            int navigations = localNavigation.getNavigations().size();
            // The root shows the filter title with its arrow; a subfolder shows its own name
            // instead.
            if (navigations <= 1) {
                setCenterTitleByFilter(filter);
                headBar.getCenterDownArrowView().setVisibility(View.VISIBLE);
                headBar.setShowDownArrow(true);
            } else {// 当为进入下级时，显示当前目录名称
                headBar.getCenterTitleView().setText(localNavigation.getCurrentDetails().getName());
                headBar.setShowDownArrow(false);
            }
        }
    }

    // Shared by the back key and the left header button. In multi-select mode it only leaves that
    // mode; otherwise it pops one folder. With stack [/, A, B], B is removed and A reloads; with
    // only [/], the load is cancelled and the activity finishes.
    private void fallback() {
        if (adapter != null && adapter.getIsMuliMode()) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            setCenterTitleByFilter(filter);
            headBar.setShowDownArrow(true);
            parent.displayBottomTools(adapter.getIsMuliMode());
            // 设置down的可视状态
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

            closeOpenedItems();
        } else {
            LocalNavigation localNavigation = LocalNavigation.getInstance();
            int navigations = localNavigation.getNavigations().size();// 退回上一级
            if (navigations > 1) {
                localNavigation.getNavigations().remove(navigations - 1);
                Details details = localNavigation.getNavigations().get(
                        navigations - 2);
                localNavigation.setCurrentDetails(details);
                headBar.getCenterTitleView().setText(details.getName());
                headBar.getCenterDownArrowView().setVisibility(View.INVISIBLE);
                closeOpenedItems();
                adapter.clear();
                DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details).startLoadData(this.filter, this.limit, this.order);
            }
            // Checked after the pop, so returning to the root restores the fixed title and the
            // arrow.
            if (localNavigation.getNavigations().size() <= 1) {
                headBar.getCenterTitleView().setText(R.string.ls_lw_clould_files);
                headBar.getCenterDownArrowView().setVisibility(View.VISIBLE);
            }
            // Uses the size from before the pop, so the activity finishes only when back was
            // pressed at the root.
            if (navigations <= 1) {
                DialogFactory.getInstance().getLoadDataOperate().cancel();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fallback();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    public void closeOpenedItems() {
        listView.closeOpenedItems();
    }

    @Override
    public View getBottomTools() {
        return bottomTools;
    }

    @Override
    public int activityType() {
        return MelridexConst.ACTIVITY_CLOUD_FILE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the shared factory after the base class has handled
        // it.
        DialogFactory.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CloudFileAdapter adapter) {
        this.adapter = adapter;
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

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void showWait() {
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);//showWait
        findViewById(R.id.no_file).setVisibility(View.GONE);
    }

    @Override
    public void hideWait(boolean isShowNoFile) {
        findViewById(R.id.progressbar).setVisibility(View.GONE);//hideWait
        if (isShowNoFile) {
            findViewById(R.id.no_file).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideWait() {
        // Chooses the empty view from the adapter count. For example, 0 items hides the spinner
        // and shows the no-file view, while 5 items only hides the spinner.
        if (adapter.getCount() == 0) {
            hideWait(true);
        } else {
            hideWait(false);
        }
    }

    @Override
    public boolean isExist(Details details) {
        return adapter.isExist(details);
    }

    @Override
    public void add(Details details) {
        adapter.add(details);
        notifyView();
    }

    @Override
    public void insert(Details object, Integer position) {
        // The position argument is not used: the item goes to index 0, then the counts and list
        // refresh.
        adapter.insert(object, 0);
        notifyView();
    }

    @Override
    public void remove(Details details) {
        // Unlike add and insert, this does not call notifyView, so the footer counts update on the
        // next notify.
        adapter.remove(details);
    }

    private static final int REQUEST_CODE_READ_CONTACT = 2;

    private void readContact() {
    }

    @Override
    public MyApplication getmApplication() {
        return super.getmApplication();
    }

    // Relists the current folder through the list operation whatever the current action is.
    @Override
    public void refresh() {
        Details details = LocalNavigation.getInstance().getCurrentDetails();
        DialogFactory.getInstance().getListFileOperate().startListFile(details);
    }


    // Leaves multi-select mode before a download, move or delete. If the adapter is still in that
    // mode after revertTopStatus, it is forced off and the bottom bar is hidden.
    private void toggleMutliHiden() {
        revertTopStatus();
        //多选隐藏由此改变
        if (adapter.getIsMuliMode()) {
            // 取消选择
            adapter.setMuliMode(false);
            parent.displayBottomTools(false);
            headBar.getRightItem().setText("编辑");
        }
    }

    @Override
    public void onResult(int requestCode, Bundle params, String msg, Object result) {
        super.onResult(requestCode, params, msg, result);
    }
}
