package com.garneren.business.widget.dialog;

import android.support.v4.app.DialogFragment;

/** What a dialog's close button does. */
public abstract class OnCloseListener {
    public abstract void onClose(DialogFragment dialog);
}
