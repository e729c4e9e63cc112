/*
 * Dismisses the dialog, clears errorMoreTimesDialog so toFailedActivity can show timeout dialogs
 * again, then calls onBackPressed for the exit prompt; activity must be set first.
 */
package com.garneren.business.face.platform.activity;

import android.support.v4.app.DialogFragment;

import com.garneren.business.widget.dialog.OnCloseListener;
import com.garneren.business.widget.dialog.common.ConfirmDialogFragment;

class MoreTimesCloseListener extends OnCloseListener {
    FaceComparePadActivity activity;
    @Override
    public void onClose(DialogFragment dialogFragment) {
        ((ConfirmDialogFragment) dialogFragment).dismiss();
        activity.errorMoreTimesDialog = null;
        activity.onBackPressed();

    }

}
