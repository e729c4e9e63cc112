package cn.velnonia.workgroup;

import android.view.View;
import android.widget.AdapterView;

/**
 * Member's group menu: only position 0 ("退出") does anything. It uses the activity's own sd field.
 */
class Rtx_GroupActivity$2 implements AdapterView.OnItemClickListener {
    final Rtx_GroupActivity rtx_GroupActivity;

    Rtx_GroupActivity$2(Rtx_GroupActivity rtx_GroupActivity) {
        this.rtx_GroupActivity = rtx_GroupActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        rtx_GroupActivity.sd.dismiss();
        if (position == 0) {
            rtx_GroupActivity.dialog(rtx_GroupActivity.group.getId(), "退出");
        }
    }
}
