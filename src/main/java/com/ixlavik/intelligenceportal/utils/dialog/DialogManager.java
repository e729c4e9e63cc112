/*
 * Holds a static DialogManager slot and a view click listener that reports each click to the
 * tracker and then dismisses the Dialog it was constructed with.
 */
package com.ixlavik.intelligenceportal.utils.dialog;

import android.app.Dialog;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public final class DialogManager {
    public static DialogManager instance;

    public static final class DismissClickListener implements View.OnClickListener {
        final DialogManager dialogManager;
        final Dialog dialog;

        public DismissClickListener(DialogManager dialogManager, Dialog dialog) {
            this.dialogManager = dialogManager;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            // Tracking runs before dismiss, so the click is recorded even though the dialog then
            // closes.
            Tracker.onClick(v);
            this.dialog.dismiss();
        }
    }
}
