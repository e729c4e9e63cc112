package com.garneren.lib.base.listener;

import com.garneren.lib.base.dialog.PermissionDialog;

/** What the permission dialog's close and setting buttons do. */
public interface PermissionDialogListener {
    void onClose(PermissionDialog dialog);

    void onSetting(PermissionDialog dialog);

    /** Dismisses the dialog on either button. */
    PermissionDialogListener DEFAULT = new PermissionDialogListener() {
        @Override
        public void onClose(PermissionDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onSetting(PermissionDialog dialog) {
            dialog.dismiss();
        }
    };
}
