package com.mivaro.mobile.epa.paypwdmanager.view;

import android.app.Activity;

import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;

/**
 * The manager's loading dialog: the kits' progress dialog, one at a time.
 */
public final class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        ProgressViewDialog.getInstance().showProgressDialog(activity);
    }

    public void dismiss() {
        ProgressViewDialog.getInstance().dismissProgressDialog();
    }

    /** The dialog shown stays until dismissed: back does not close it. */
    public void disableCancel() {
        ProgressViewDialog.getInstance().setCannotDissmis();
    }
}
