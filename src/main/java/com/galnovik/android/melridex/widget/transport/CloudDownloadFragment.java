/*
 * Shows the download transfer list for a folder under the user's SD path. Running downloads appear
 * under one header and finished files from the current folder appear under another. initDatas and
 * browseTo post a Runnable on the inherited handler. The Runnable rebuilds the rows and passes
 * them to showListView, which creates the adapter once and later only swaps its data. curRoot
 * holds the folder being listed, and the receiver registered in onResume and removed in onPause
 * drives updates through the base class.
 */
package com.galnovik.android.melridex.widget.transport;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.CloudFileRunningAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

@SuppressLint("ValidFragment")
public class CloudDownloadFragment extends CloudRunningFragment implements View.OnClickListener {
    /**
     * Registered only between onResume and onPause, so download broadcasts are received only while
     * the fragment is resumed.
     */
    protected BroadcastReceiver downloadReceiver = new TransportBroadReceiver();
    private Runnable getDownloadRunnable;
    private File curRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDatas() {
        // Built before browseTo runs, because browseTo posts this same Runnable.
        getDownloadRunnable = getDataRunnable();
        // A null path makes browseTo list the user SD root.
        browseTo(null, 0);
        setType(DOWNLOAD_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册广播，接收下载动作随时更新数据
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnovik.android.downloadend");
        intentFilter.addAction("com.galnovik.android.downloading");
        intentFilter.addAction("com.galnovik.android.downloaded");
        getActivity().registerReceiver(downloadReceiver, intentFilter);
        // reload clears the header flags and doneCount, then runs initDatas again, so each resume
        // rebuilds the list from the SD root.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    /**
     * Creates the adapter and wires the list listeners on the first call only; later calls replace
     * the adapter's data, so listeners are set once.
     */
    protected void showListView(ArrayList<Details> data) {
        if (adapter == null) {
            adapter = new CloudFileRunningAdapter(getActivity(), R.layout.ls_list_cloud_download_item, data);
            adapter.setItemClick(this);
            lv.setAdapter(adapter);
            lv.setFocusableInTouchMode(true);
            lv.setFocusable(true);
            lv.setOnItemClickListener(this);
            lv.setOnItemLongClickListener(this);
        } else {
            adapter.setFilesList(data);
        }
        adapter.notifyDataSetChanged();
        adapter.setListView(lv);
    }

    private Runnable getDataRunnable() {
        return new Runnable() {
            public void run() {
                // With no SD space the current rows are left as they are and nothing is rebuilt.
                if (Utils.hasNoSdcardSpace(getActivity())) {
                    mHandler.removeCallbacks(this);
                    return;
                }

                ArrayList<Details> totalData = new ArrayList<Details>();
                LinkedHashMap<String, Details> ings = RunningList.getInstance().getMultiDownloadList();
                int ingsSize = ings.size();
                if (ingsSize > 0) {
                    Details title1 = new Details();
                    title1.setMsg(getString(R.string.ls_transport_downloading));
                    totalData.add(title1);

                    Iterator<String> iterator = ings.keySet().iterator();
                    while (iterator.hasNext()) {
                        Details files = ings.get(iterator.next());
                        totalData.add(files);
                    }

                    // doneCount marks the first index after the running block, which holds the
                    // header plus each running entry.
                    doneCount = ingsSize + 1;
                    hasIngDes = true;
                }

                // Finished files are read from curRoot; a non-empty result adds its own header and
                // moves doneCount past it.
                ArrayList<Details> ends = FileUtils.getFileListByUpdated(getActivity(), curRoot);
                int endsSize = ends.size();
                if (endsSize > 0) {
                    Details title2 = new Details();
                    title2.setMsg(getString(R.string.ls_transport_downloaded));
                    totalData.add(title2);
                    doneCount++;
                    hasEndDes = true;
                }

                totalData.addAll(ends);
                // Below the SD root an up-one-level row is inserted at doneCount. For example, 2
                // running and 3 finished give doneCount 4, so the row lands at index 4, right
                // after the finished header; with nothing running or finished it goes to index 0.
                if (!curRoot.getAbsolutePath().equals(MelridexContext.mSystemInfo.getUserSdPath())) {
                    totalData.add(
                            doneCount, new Details(getString(R.string.ls_up_one_level), "retreat"));
                }

                showListView(totalData);
                mHandler.removeCallbacks(this);
            }
        };
    }

    public void gotoRoot() {
        browseTo(null, 0);
    }

    private void browseTo(String rootPath, int position) {
        doneCount = 0;
        // A null path, "/" or any path outside the user SD path falls back to that SD path, so
        // browsing never leaves it.
        if (rootPath == null || rootPath.equals("/") || !rootPath.startsWith(MelridexContext.mSystemInfo.getUserSdPath())) {
            String userSdPath = MelridexContext.mSystemInfo.getUserSdPath();
            curRoot = new File(userSdPath);
        } else {
            curRoot = new File(rootPath);
        }
        // The rows are rebuilt on the handler's queue after a 1 ms delay rather than inside this
        // call.
        mHandler.postDelayed(getDownloadRunnable, 1);
    }

    private boolean upOneLevel() {
        // Returns false at the SD root, where there is no parent to show.
        if (!curRoot.getAbsolutePath().equals(MelridexContext.mSystemInfo.getUserSdPath())) {
            browseTo(curRoot.getParent(), 0);
            return true;
        }
        return false;
    }

    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        Details file = adapter.getItem(position);
        // The up-level check runs first, then any row with a positive file type is opened as a
        // folder; all other rows get the base click behaviour.
        if ("back_up_level".equals(file.getIcon())) {
            upOneLevel();
            return;
        } else if (file.getFileType() > 0) {
            browseTo(file.getObjectPath(), 0);
            return;
        }
        super.onItemClick(arg0, v, position, arg3);
    }

    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Returning false leaves long presses unhandled here.
        return false;
    }

}
