package com.garneren.business.face.platform.activity;

import android.support.v4.app.DialogFragment;

import com.garneren.business.widget.dialog.OnConfirmListener;

/**
 * Confirm handler for errorMoreTimesDialog behaves like close: it clears the field and opens the
 * exit dialog instead of finishing.
 */
class FaceComparePhoneActivity$6 extends OnConfirmListener {
    final FaceComparePhoneActivity activity;

    FaceComparePhoneActivity$6(FaceComparePhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        dialog.dismiss();
        this.activity.errorMoreTimesDialog = null;
        this.activity.onBackPressed();
    }
}
