package com.garneren.business.widget.dialog;

import android.support.v4.app.DialogFragment;

/** What a dialog's confirm button does. */
public abstract class OnConfirmListener {
    public abstract void onConfirm(DialogFragment dialog);
}
