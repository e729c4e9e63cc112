package com.galnovik.android.melridex.operate.transfer;

import android.content.Context;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;

import java.util.List;

/**
 * Removes entries from the upload list: out of the upload queue, the stored upload records and
 * the shown list.
 */
public class UploadListDeleteOperate {

    private final Context cxt;
    private final ListOperateCallback callback;

    public UploadListDeleteOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    public void delete(List<Details> list) {
        for (Details d : list) {
            RunningList.getInstance().getMultiUploadList().remove(d.getPath());
            ActionDB.delBackUpInfo(cxt, d);
            callback.remove(d);
        }
        callback.notifyView();
    }
}
