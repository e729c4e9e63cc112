/*
 * Moves selected cloud files one at a time. startMoveSelect queues each selection in RunningList's
 * shared multi-other map, keyed by path with the value {39, Details}, and opens
 * CloudMoveFileActivity so the user can pick a target folder. On cancel, onActivityResult drops
 * the code-39 entries; otherwise it starts the chain. startMultiFileMove takes the first code-39
 * entry and submits a MoveFileRunnable. Each response, success or failure, ends by calling
 * startMultiFileMove again, so the chain stops only when no code-39 entry is left. Entries with
 * other codes in the shared map are left untouched.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudMoveFileActivity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.MoveFileRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoveFileOperate extends OperateBase {

    /**
     * When true, a moved item is removed from the current list after a successful move.
     */
    private boolean needRemoveDetail = true;

    public MoveFileOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = (ListOperateCallback) cxt;
    }

    /**
     * Returns false when hasWorking() reports false or there is no network.
     */
    public boolean check() {
        if (!hasWorking() || Utils.hasNoNet(cxt)) {
            return false;
        }
        return true;
    }


    @SuppressWarnings("unchecked")
    public void startMoveSelect(List<Details> selectDetails) {
        if (!check()) {
            closeOpenedItems();
            return;
        }
        // Entries for other operations share this map, so the 39 in slot 0 marks the ones that
        // belong to moves. Queuing a path that is already queued overwrites its entry, which keeps
        // its original position.
        LinkedHashMap<String, Object[]> otherList = RunningList.getInstance().getMultiOtherList();
        for (Details detail : selectDetails) {
            Object[] moveDetail = {39, detail};
            otherList.put(detail.getPath(), moveDetail);
        }
        Intent intent = new Intent(cxt, CloudMoveFileActivity.class);
        // 2014 is the request code; the folder choice comes back through onActivityResult.
        getActivity().startActivityForResult(
                intent,
                2014);
        closeOpenedItems();
    }

    /**
     * 表示已经选择了要移动到的路径或者是取消了操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //取消了操作时，清除掉等待移动的其他列表部分
        if (resultCode == Activity.RESULT_CANCELED) {
            // Matching keys are collected first and removed after the loop, because removing
            // entries while iterating the keySet would throw ConcurrentModificationException.
            LinkedHashMap<String, Object[]> otherList = RunningList.getInstance().getMultiOtherList();
            Iterator<String> it = otherList.keySet().iterator();
            //找到所有keys
            List<String> keys = new ArrayList<String>();
            while (it.hasNext()) {
                String path = it.next();
                Object[] obj = otherList.get(path);
                int operate = (Integer) obj[0];
                if (operate == 39) {
                    keys.add(path);
                }
            }
            //删除所有keys
            for(String key : keys) {
                otherList.remove(key);
            }
        } else {
            //执行多文件移动操作
            String path = data.getStringExtra("path");
            // Any result other than cancel is read as a chosen folder from the "path" extra.
            startMultiFileMove(path);
        }
    }

    /**
     * 执行多文件移动操作
     */
    @SuppressWarnings("unchecked")
    private void startMultiFileMove(String toPath) {
        LinkedHashMap<String, Object[]> otherList = RunningList.getInstance().getMultiOtherList();
        //获取第一条等待移动的文件路径
        if (!otherList.values().iterator().hasNext()) {
            return;
        }
        // Only the first code-39 entry is taken. It is removed from the map during iteration,
        // which works because the loop breaks right after and never advances the iterator again.
        Iterator<Map.Entry<String, Object[]>> it = otherList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object[]> entry = it.next();
            Object[] obj = entry.getValue();
            int operate = (Integer) obj[0];
            if (operate != 39) {
                continue;
            }
            Details detail = (Details) obj[1];
            otherList.remove(detail.getPath());
            // extras carries the detail to doMoveFile; the response to that move restarts this
            // method for the next entry.
            extras = new Bundle();
            extras.putSerializable("detail", detail);
            doMoveFile(toPath);
            break;
        }
    }



    private void doMoveFile(String toPath) {
        if (extras == null) {
            return;
        }
        Details detail = (Details) extras.get("detail");
        // The item stays marked as running until onResponse clears the flag.
        detail.setRunning(true);

        // onResponse reads "toPath" back from the response extras, so the bundle must carry that
        // key.
        Bundle runnableData = new Bundle();
        runnableData.putSerializable("detail", detail);
        runnableData.putString("toPath", toPath);

        // One runnable is built on first use, then reused with new data.
        if (runnable == null) {
            runnable = new MoveFileRunnable(runnableData,
                    (OperationListener) cxt);
        } else {
            ((MoveFileRunnable) runnable).setData(runnableData);
        }
        callback.closeOpenedItems();
        callback.getmApplication().request(runnable);
    }

    /**
     * runnable返回的是原始操作文件，即detail
     */
    @Override
    public void onResponse(int requestCode, Bundle extras, boolean success, String responseMessage, Object responseMsgBody, MelridexServerException e) {
        Bundle data = extras;
        String toPath = data.getString("toPath");

        if (success) {
            Details detail = (Details) responseMsgBody;
            detail.setRunning(false);

            if (needRemoveDetail) {
                remove(detail);
            }
            String newPath;
            // A move to the root gives "/" plus the name and parent ID 0. Otherwise toPath "/docs"
            // and name "a.txt" give "/docs/a.txt", and the parent ID comes from the database
            // record for "/docs".
            if ("/".equals(toPath)) {
                //移动到根目录
                newPath = "/" + detail.getName();
                detail.setParentID(0);
            } else {
                newPath = toPath + File.separator
                        + detail.getName();
                //获取数据库中的父文件夹
                Details parentDetail = ActionDB.queryFileByPath(cxt, toPath);
                //如果父文件夹不存在，则移动到文件夹外，删除记录
                if (parentDetail == null) {
                    // Returning here also skips the view refresh and the message, but the
                    // remaining queued moves are still started.
                    ActionDB.delToDetails(cxt, detail);
                    startMultiFileMove(toPath);
                    return;
                } else {
                    detail.setParentID(parentDetail.getID());
                }
            }

            if (!ActionDB.moveDetails(cxt, detail,
                    newPath)) {
                new StringBuilder().append(getClass().getSimpleName())
                        .append(Utils.getFile()).append(" Line: ").append(Utils.getLine());
                new StringBuilder("db_error: ").append(detail.toString());
            }
            notifyView();
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_move_success));

        } else if (e.error == 409) {
            // A 409 error is shown as a permission message; any other failure as a network error.
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_no_permission));
        } else {
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_net_error_1));
        }
        // Reached after success or failure, so one failed move does not stop the rest of the
        // queue.
        startMultiFileMove(toPath);
    }

    public boolean isNeedRemoveDetail() {
        return needRemoveDetail;
    }

    public void setNeedRemoveDetail(boolean needRemoveDetail) {
        this.needRemoveDetail = needRemoveDetail;
    }
}
