package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.velnonia.custom.ui.SplitDialog;

/**
 * Owner's group menu: 0 asks to confirm "解散", 1 opens AddFriendActivity to add members. The split
 * dialog is closed first in every case.
 */
class Rtx_GroupActivity$1 implements AdapterView.OnItemClickListener {
    final Rtx_GroupActivity rtx_GroupActivity;
    final SplitDialog sd;

    Rtx_GroupActivity$1(Rtx_GroupActivity rtx_GroupActivity, SplitDialog splitDialog) {
        this.rtx_GroupActivity = rtx_GroupActivity;
        this.sd = splitDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sd.dismiss();
        if (position == 0) {
            rtx_GroupActivity.dialog(rtx_GroupActivity.group.getId(), "解散");
        } else if (position == 1) {
            Intent addMember = new Intent(rtx_GroupActivity, AddFriendActivity.class);
            Bundle b = new Bundle();
            // "addGrouper" together with the serialized group tells AddFriendActivity which flow
            // to run; the result comes back with request code 0.
            b.putString("flagActivity", "addGrouper");
            b.putSerializable("group", rtx_GroupActivity.group);
            addMember.putExtras(b);
            rtx_GroupActivity.startActivityForResult(addMember, 0);
        }
    }
}
