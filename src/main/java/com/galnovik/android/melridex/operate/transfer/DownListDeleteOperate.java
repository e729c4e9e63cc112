package com.galnovik.android.melridex.operate.transfer;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;

import java.io.File;
import java.util.List;

/**
 * Removes entries from the download list: out of the download queue, the unfinished local file,
 * and the shown list.
 */
public class DownListDeleteOperate {

    private final Context cxt;
    private final ListOperateCallback callback;

    public DownListDeleteOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    public void delete(List<Details> list) {
        for (Details d : list) {
            RunningList.getInstance().removeMultiDownloadList(d.getPath());
            if (d.getProgress() < 100 && d.getObjectPath() != null) {
                new File(d.getObjectPath() + ".tmp").delete();
            }
            callback.remove(d);
        }
        callback.notifyView();
    }
}
