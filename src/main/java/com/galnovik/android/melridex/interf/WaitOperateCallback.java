package com.galnovik.android.melridex.interf;

import com.galnovik.android.melridex.widget.WaitDialog;

/**
 * A screen that lends its wait dialog to an operation.
 */
public interface WaitOperateCallback {

    WaitDialog getWaitDialog();
}
