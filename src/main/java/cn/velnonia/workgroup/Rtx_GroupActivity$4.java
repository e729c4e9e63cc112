package cn.velnonia.workgroup;

import android.content.DialogInterface;

/**
 * Dismisses the dialog only; no group state changes.
 */
class Rtx_GroupActivity$4 implements DialogInterface.OnClickListener {
    final Rtx_GroupActivity rtx_GroupActivity;

    Rtx_GroupActivity$4(Rtx_GroupActivity rtx_GroupActivity) {
        this.rtx_GroupActivity = rtx_GroupActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
