package com.mivaro.mobile.epa.riskcheckmanager.view;

import android.app.Activity;

import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;

/**
 * The loading dialog of the risk-check pages: the kits' progress dialog, one at a time.
 */
public final class LoadingDialogManager {
    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        ProgressViewDialog.getInstance().showProgressDialog(activity);
    }

    public void dismiss() {
        ProgressViewDialog.getInstance().dismissProgressDialog();
    }
}
