package com.galnovik.android.melridex.interf;

import com.galnovik.android.melridex.widget.load.WaitProgressDialog;

/**
 * A screen that lends its progress dialog to an operation.
 */
public interface WaitProgressOperateCallback {

    WaitProgressDialog getWaitProgressDialog();
}
