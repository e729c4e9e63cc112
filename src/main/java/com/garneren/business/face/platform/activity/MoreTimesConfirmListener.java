/*
 * Acts exactly like the close handler: dismisses the dialog, clears errorMoreTimesDialog so
 * timeout dialogs can reappear, and calls onBackPressed; activity must be set before use.
 */
package com.garneren.business.face.platform.activity;

import android.support.v4.app.DialogFragment;

import com.garneren.business.widget.dialog.OnConfirmListener;
import com.garneren.business.widget.dialog.common.ConfirmDialogFragment;

class MoreTimesConfirmListener extends OnConfirmListener {
    FaceComparePadActivity activity;
    @Override
    public void onConfirm(DialogFragment dialogFragment) {
        ((ConfirmDialogFragment) dialogFragment).dismiss();
        activity.errorMoreTimesDialog = null;
        activity.onBackPressed();
    }
}
