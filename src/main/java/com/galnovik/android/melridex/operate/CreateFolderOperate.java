/*
 * Asks for a folder name in an edit dialog, checks it, and creates the folder through a background
 * request. The click listener rejects bad names and builds the full path. startCreateDirHanding
 * then stores a local placeholder record and hands it to doCreateDir, which queues a
 * CreateDirRunnable through the callback's application. onResponse either stores the server's
 * entry and shows it at the top of the list, or, for request code 9, removes the entry and deletes
 * the placeholder. The inherited extras and runnable fields carry data between these steps, and
 * MelridexContext.threadIsable is cleared while the request is pending.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.CreateDirRunnable;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EditPopupDialog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.Date;

public class CreateFolderOperate extends OperateBase {
    /**
     * Kept as a field so the OK listener can read the typed text and hide this same dialog.
     */
    EditPopupDialog popupDialog;

    public CreateFolderOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }
    /**
     * parPath is the folder the new one goes into, and parentID becomes the parent ID of the
     * placeholder record.
     */
    public void createFolder(final String parPath, final int parentID) {

        popupDialog = new EditPopupDialog(cxt);
        popupDialog.show();
        View okBtn = popupDialog.findViewById(R.id.lw_btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                Tracker.onClick(v);
                // The text is trimmed, so a name made only of spaces counts as empty and is
                // rejected below.
                String name = popupDialog.getText().toString().trim();
                if ("".equals(name)) {
                    Utils.MessageBox(cxt,
                            cxt.getResources().getString(R.string.ls_input_null));
                    popupDialog.hide();
                    return;
                }

                // Names longer than 255 characters are refused; a name of exactly 255 passes on to
                // the file-name check.
                if (name.length() > 255) {
                    popupDialog.hide();
                    Utils.MessageBox(cxt,
                            cxt.getResources().getString(R.string.ls_createdir_error5));
                    return;
                }

                if (!FileUtils.isValidFileName(name)) {
                    popupDialog.hide();
                    Utils.MessageBox(cxt,
                            cxt.getResources().getString(R.string.ls_createdir_error4));
                    return;
                }
                String path = parPath + File.separator + name;
                // Collapses the doubled separator that appears at the root, for example parPath
                // "/" and name "docs" give "//docs", which becomes "/docs".
                path = path.replace("//", "/");
                // Creation goes ahead only when queryFileExist returns false. Otherwise a message
                // is shown and the dialog stays open.
                if (!ActionDB.queryFileExist(cxt, path)) {
                    startCreateDirHanding(path, parentID);
                    popupDialog.hide();
                    return;
                } else {
                    Utils.MessageBox(cxt,
                            cxt.getResources().getString(R.string.ls_createdir_error2));
                }
            }
        });
    }
    /**
     * 创建文件夹
     * @param path
     */
    protected void startCreateDirHanding(String path, int pid) {
        // If either check fails, nothing is stored or sent; the listener still hides the dialog
        // afterwards.
        if (!hasWorking())
        {
            return;
        }
        if (Utils.hasNoNet(cxt)) {
            return;
        }

        // A new Bundle is made for each request, so doCreateDir sends this folder's record and not
        // an earlier one.
        extras = new Bundle();
        Details cdetails = new Details(path, path);
        cdetails.setIcon("bt_folder");
        cdetails.setParentID(pid);
        // The placeholder gets status -5 in both fields, unlike the confirmed entry in onResponse,
        // which gets status 1.
        cdetails.setStatus(-5);
        cdetails.setOldStatus(-5);
        // 填充文件名
        cdetails.setNameByPath();
        // Type 1L keeps this record out of DownloadFileOperate's queue, which accepts only type
        // 0L.
        cdetails.setFileType(1L);
        // 时间
        long time = new Date().getTime();
        cdetails.setModifyTime(time);

        // 加入到临时列表中去
        long temp = ActionDB.addOneDetails(
                cxt,
                cdetails,
                LocalNavigation.getInstance().getCurrentDetails().isSpecial());
        cdetails.setID((int)temp);

        MelridexContext.mSystemInfo.setCurRowNum(cdetails.getRow());
        extras.putSerializable("detail", cdetails);
        doCreateDir();
        // Cleared only after the request is queued; onResponse sets it back when any answer
        // arrives.
        MelridexContext.threadIsable = false;
    }
    /**
     * Reuses one runnable per instance and swaps in new data; cxt must implement
     * OperationListener, or the cast throws ClassCastException.
     */
    private void doCreateDir() {
        if (extras == null) {
            return;
        }
        if(runnable == null){
            runnable = new CreateDirRunnable(extras, (OperationListener) cxt);
        }else{
            ((CreateDirRunnable)runnable).setData(extras);
        }
        callback.getmApplication().request(runnable);
    }

    @Override
    public void onResponse(int requestCode, Bundle resultData, boolean success, String message, Object result, MelridexServerException e) {
        // The create request has answered: other operations may run again.
        MelridexContext.threadIsable = true;
        if (success
                && result instanceof MelridexAPI.Entry) {
            MelridexAPI.Entry entry = (MelridexAPI.Entry) result;
            Details details = new Details();
            details.setValue(entry);
            details.setStatus(1);
            details.setOldStatus(1);
            // The message carries the parent ID as text; a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            details.setParentID(Integer.valueOf(message));
            long temp = ActionDB.addOneDetails(cxt, details, false);
            // A row ID of 0 or less counts as a failed save; it is only logged, and the entry is
            // still shown without an ID and is not added to the add list.
            if (temp <= 0) {
                MLog.e(getClass().getSimpleName(), String.format("## save db, details path : %1$s  error !!! ", details.getPath()));
            } else {
                details.setID((int)temp);
                LocalNavigation.getInstance().getAddList().add(details);
            }
            if (callback != null) {
                // Position 0 puts the new folder at the top of the list before the view is
                // refreshed.
                callback.insert(details, 0);
                callback.notifyView();
            }
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_createdir_success));
        } else if (requestCode == 9) {
            // On failure of the create request, a server entry is removed from the list, the
            // placeholder row is deleted and httpFalse is called.
            if (result instanceof MelridexAPI.Entry) {
                MelridexAPI.Entry entry = (MelridexAPI.Entry) result;
                if (entry != null) {
                    Details details = new Details();
                    details.setValue(entry);
                    remove(details);
                }
            }
            // The instanceof test also covers a missing key or a null bundle value, so only a real
            // Details record is deleted.
            if (resultData != null && resultData.getSerializable("detail") instanceof Details) {
                ActionDB.delToDetails(cxt, (Details) resultData.getSerializable("detail"));
            }
            httpFalse(e);
        }
    }
}
