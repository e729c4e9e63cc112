/*
 * Base fragment for the upload and download transfer lists. It inflates the list, keeps the
 * adapter and a Handler, and reacts to row clicks and to transfer broadcasts. Subclasses fill the
 * rows in initDatas and bind them in showListView, while reload resets the shared bookkeeping
 * before calling initDatas again. The rows hold a header and the running entries, then a second
 * header and the finished entries. doneCount, hasIngDes and hasEndDes record where that boundary
 * is, so a finished transfer can be moved across it without a rebuild. Click, item and lifecycle
 * callbacks are also reported to the applog Tracker.
 */
package com.galnovik.android.melridex.widget.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudFileDetailActivity;
import com.galnovik.android.melridex.adapter.CloudFileRunningAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.transfer.DownListDeleteOperate;
import com.galnovik.android.melridex.operate.transfer.UploadListDeleteOperate;
import com.galnovik.android.melridex.operate.upload.RunningList;

import java.util.ArrayList;
import java.util.List;

public abstract class CloudRunningFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ListOperateCallback {
    protected ListView lv;

    /**
     * These are Integer objects; comparing them with the int from getType unboxes them, so the
     * check is by value.
     */
    public Integer UPLOAD_LIST = 1;
    public Integer DOWNLOAD_LIST = 2;
    protected CloudFileRunningAdapter adapter;
    protected Handler mHandler = new Handler();
    protected LinearLayout titleTxt;
    /**
     * Set once the running header row has been added; broadcasts only patch rows in place while it
     * is true.
     */
    protected boolean hasIngDes = false;
    protected boolean hasEndDes = false;
    /**
     * Index just past the running block and the finished header, where a newly finished item is
     * inserted. For example, 2 running entries plus both headers give 2 + 1 + 1 = 4.
     */
    protected int doneCount = 0;
    protected int type = UPLOAD_LIST;

    /**
     * The layout bookkeeping is cleared first so initDatas can recount it from zero.
     */
    protected void reload() {
        hasIngDes = false;
        hasEndDes = false;
        doneCount = 0;
        initDatas();
    }

    protected abstract void initDatas();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view =
                inflater.inflate(R.layout.ls_fragment_cloud_file_download, container, false);
        titleTxt = (LinearLayout) view.findViewById(R.id.download_txt);
        titleTxt.setVisibility(View.GONE);
        lv = (ListView) view.findViewById(R.id.lv);
        // An empty list is bound first so adapter is not null before initDatas or a broadcast uses
        // it.
        showListView(new ArrayList<Details>());
        // Replaces the Handler created with the field before initDatas posts to it.
        initHandler();
        initDatas();

        return view;
    }

    // 状态点击后 将处理状态
    private void changeRunningStatus(View v, Details files) {
        // v carries the row position as its tag; a pause-button tag of "0" means running, and any
        // other value means paused.
        View view = v.findViewById(R.id.btnPause);
        int position = (Integer) v.getTag();
        if ("0".equals(view.getTag())) {
            adapter.pause(position, view.getTag());// 正常则变为暂停状态
            view.setBackgroundResource(R.drawable.ls_play);
            view.setTag("1");
            // Pausing sets status 6 and resuming sets -6; onItemClick treats a running item with a
            // negative status as not toggleable.
            files.setStatus(6);// 停止状态
        } else {
            adapter.pause(position, view.getTag());// 暂停则进入读取状态
            view.findViewById(R.id.btnPause).setBackgroundResource(R.drawable.ls_pause);
            view.setTag("0");
            files.setStatus(-6);// 正常状态
            // A transfer that is still running is only marked resumed; otherwise the old status
            // picks the queue to restart, -2 for download and -1 for upload.
            if (files.isRunning()) {
                return;
            }
            if (files.getOldStatus() == -2) {// 下载
                DialogFactory.getInstance().getDownloadFileOperate().startDownLoad();
            } else if (files.getOldStatus() == -1) {// 上传
                DialogFactory.getInstance().getUploadFileOperate().startFileUpload();
            }
        }
    }

    private void down(int position) {
        // Moves a finished row from the running block to the top of the finished block. Take rows
        // header, a, b, doneHeader, f with doneCount 4: when b at 2 finishes, rows 2 and 3 shift
        // their row numbers down and b is removed. doneCount then becomes 3 and b is inserted at
        // 3, after doneHeader. Without both headers the list is rebuilt instead.
        if (hasEndDes && hasIngDes) {
            Details file = adapter.getItem(position);
            for (int i = position; i < doneCount; i++) {
                Details d = adapter.getItem(i);
                d.setRow(d.getRow() - 1);
            }
            file.setRow(doneCount);
            adapter.remove(file);
            doneCount--;
            if (doneCount <= 0) {
                // With no boundary left, the item is appended at the end.
                adapter.add(file);
            } else {
                adapter.insert(file, doneCount);
            }
        } else {
            reload();
        }
    }

    private void delete(Details files) {
        List<Details> list = new ArrayList<Details>();
        list.add(files);
        // A running item is only marked with status 7; a waiting item is removed from its
        // RunningList map by path, with -2 for downloads and -1 for uploads.
        if (files.isRunning()) {
            files.setStatus(7);
        } else if (files.getStatus() == -2) {
            RunningList.getInstance().getMultiDownloadList().remove(files.getPath());
        } else if (files.getStatus() == -1) {
            RunningList.getInstance().getMultiUploadList().remove(files.getPath());
        }

        // The delete operation is chosen by type and gets this fragment as its callback for list
        // updates.
        if (getType() == UPLOAD_LIST) {
            new UploadListDeleteOperate(getActivity(), this).delete(list);
        } else if (getType() == DOWNLOAD_LIST) {
            new DownListDeleteOperate(getActivity(), this).delete(list);
        }
    }

    private void initHandler() {
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        try {
            // Every clickable control carries its row position as its tag.
            int position = (Integer) v.getTag();
            Details files = adapter.getItem(position);
            int id = v.getId();
            if (id == R.id.btnListOpen) {
                // 打开
                List<Details> appFiles = new ArrayList(adapter.getAdapterList());
                appFiles.remove(0);

                Intent intent = new Intent(getActivity(), CloudFileDetailActivity.class);
                intent.putExtra("files", (ArrayList<Details>) appFiles);
                intent.putExtra("showBottomTools", false);
                intent.putExtra("index", position - 1);
                startActivity(intent);
                adapter.closeExpandSelected();
            } else if (id == R.id.btnListDelete) {
                // 删除
                delete(files);
                adapter.closeExpandSelected();
                adapter.notifyDataSetChanged();
            } else if (id == R.id.rlCircleProgress) {
                // 暂停 开始
                changeRunningStatus(v, files);
                adapter.closeExpandSelected();
            } else if (id == R.id.cbListArraw) {
                adapter.toggleSelected(position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        Tracker.onItemClick(arg0, v, position, arg3);
        Details cloudFile = adapter.getItem(position);
        // Running items with a negative status do not toggle their expanded state.
        if (cloudFile.isRunning() && cloudFile.getStatus() < 0) {
            return;
        }
        adapter.toggleSelected(position);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        return false;
    }

    @Override
    public MyApplication getmApplication() {
        return MelridexContext.application;
    }

    @Override
    public void insert(Details cloudFile, Integer positon) {
        adapter.insert(cloudFile, positon);
    }

    @Override
    public void add(Details details) {
        adapter.add(details);
    }
    
    @Override
    public void remove(Details details) {
        adapter.remove(details);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void notifyView() {

    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeOpenedItems() {
    }

    @Override
    public int activityType() {
        return 0;
    }

    @Override
    public View getBottomTools() {
        return null;
    }

    @Override
    public Handler getmHandler() {
        return null;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    protected abstract void showListView(ArrayList<Details> filesList);

    public class TransportBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an intent or a path extra are ignored.
            if (intent == null) {
                return;
            }
            String path = intent.getStringExtra("path");
            if (path == null) {
                return;
            }
            // With an empty list or no running header, the rows are rebuilt instead of looking up
            // the path.
            if (adapter.getCount() == 0 || !hasIngDes) {
                reload();
                return;
            }

            // The row is looked up by the path extra and the action decides the rest. A progress
            // action redraws that row, a finished transfer is moved across the boundary with down,
            // and an end action rebuilds everything.
            int position = adapter.getItemRow(path);
            String action = intent.getAction();
            if ("com.galnovik.android.downloading".equals(action) || "com.galnovik.android.uploading".equals(action)) {
                adapter.updateItemView(position);
            } else if ("com.galnovik.android.downloaded".equals(action) || "com.galnovik.android.uploaded".equals(action)) {
                down(position);
            } else if ("com.galnovik.android.downloadend".equals(action)
                    || "com.galnovik.android.uploadend".equals(action)) {
                reload();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle and visibility hook reports to Tracker before calling super.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
