package com.galnovik.android.melridex.widget.load;

import android.content.Context;

/**
 * The progress dialog of a contacts restore.
 */
public class WaitProgressRestoreDialog extends WaitProgressDialog {

    public WaitProgressRestoreDialog(Context context) {
        super(context);
    }
}
