package com.garneren.business.face.platform.activity;

import android.support.v4.app.DialogFragment;

import com.garneren.business.widget.dialog.OnCloseListener;

/**
 * Close handler for errorMoreTimesDialog clears the field so toFailedActivity no longer defers to
 * it, then opens the exit dialog.
 */
class FaceComparePhoneActivity$5 extends OnCloseListener {
    final FaceComparePhoneActivity activity;

    FaceComparePhoneActivity$5(FaceComparePhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose(DialogFragment dialog) {
        dialog.dismiss();
        this.activity.errorMoreTimesDialog = null;
        this.activity.onBackPressed();
    }
}
