package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.interf.ListOperateCallback;

/**
 * Enables the buttons of a list's bottom bar for the rows selected: download and link need files
 * only, rename exactly one row, move and delete any row.
 */
public class BottomStateOperate {

    private final ListOperateCallback callback;

    public BottomStateOperate(Context cxt, ListOperateCallback callback) {
        this.callback = callback;
    }

    public void setBottomavailable(int selected, Integer fileCount, Integer folderCount) {
        int files = fileCount == null ? 0 : fileCount;
        int folders = folderCount == null ? 0 : folderCount;
        set(R.id.btnBottomDownload, selected > 0 && folders == 0);
        set(R.id.btnBottomLink, selected > 0 && folders == 0);
        set(R.id.btnBottomRename, selected == 1);
        set(R.id.btnBottomMove, selected > 0);
        set(R.id.btnBottomDelete, selected > 0);
        if (files + folders == 0) {
            setBottomUnavailable();
        }
    }

    public void setBottomUnavailable() {
        set(R.id.btnBottomDownload, false);
        set(R.id.btnBottomLink, false);
        set(R.id.btnBottomRename, false);
        set(R.id.btnBottomMove, false);
        set(R.id.btnBottomDelete, false);
    }

    private void set(int id, boolean enabled) {
        View tools = callback == null ? null : callback.getBottomTools();
        View button = tools == null ? null : tools.findViewById(id);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }
}
