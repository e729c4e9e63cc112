package cn.velnonia.workgroup;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Confirm action for dialog(). id is the group id, and operate picks the task.
 */
class Rtx_GroupActivity$3 implements DialogInterface.OnClickListener {
    final Rtx_GroupActivity rtx_GroupActivity;
    final String id;
    final String operate;

    Rtx_GroupActivity$3(Rtx_GroupActivity rtx_GroupActivity, String string, String string2) {
        this.rtx_GroupActivity = rtx_GroupActivity;
        this.id = string;
        this.operate = string2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // memberId is set to the group id before either task starts.
        rtx_GroupActivity.memberId = id;
        // Only the exact text "退出" runs DelGrouper (group id, own id). Any other operate, such as
        // "解散", runs DelGroup.
        if ("退出".equals(operate)) {
            rtx_GroupActivity.new DelGrouper().execute(id,rtx_GroupActivity.self.getId());
        } else {
            rtx_GroupActivity.new DelGroup().execute(id);
        }
        Toast.makeText(rtx_GroupActivity, operate+"群...", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
