/*
 * Shows a centered popup that lets the user choose how contacts are synced. A recover choice calls
 * setOption(true) and a merge choice calls setOption(false) on the ContactsActivity, and then the
 * activity's onClick is replayed with the button view given at construction. Cancel just closes
 * the popup. The popup and its listeners are built in the constructor, so show can be called right
 * away.
 */
package com.galnovik.android.melridex.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.galnovik.android.melridex.widget.WaitDialog;

import java.util.List;

@SuppressLint("StringFormatMatches")
public class FirstMergeOperate implements View.OnClickListener {
    private Context cxt;
    PopupDialog syncPopupWindow;
    View syncView;
    WaitDialog waitDialog;
    List<Details> listsDetails;
    String[] names;
    /**
     * The button whose click is handed to the activity after a choice is made.
     */
    private View prentBtnView;
    String[] types;

    public Context getCxt() {
        return cxt;
    }

    public FirstMergeOperate(Context cxt, View v) {
        this.cxt = cxt;
        this.prentBtnView = v;
        initSharePopup();

    }

    /**
     * Connects all three items to this object's onClick, which tells them apart by view ID.
     */
    public PopupWindow initSharePopup() {
        syncPopupWindow = new PopupDialog(getCxt(),
                R.layout.ls_popup_sync_confirm_pop);
        syncPopupWindow.setAutoHide();

        syncView = syncPopupWindow.getView();

        syncView.findViewById(R.id.lw_pop_item_contact_recover)
                .setOnClickListener(this);
        syncView.findViewById(R.id.lw_pop_item_contact_merge)
                .setOnClickListener(this);
        syncView.findViewById(R.id.lw_pop_item_contact_cancel)
                .setOnClickListener(this);
        waitDialog = new WaitDialog(cxt);
        return syncPopupWindow;
    }

    public void show() {
        syncPopupWindow.showAtLocation(syncView, Gravity.CENTER, 0, 0);
    }

    public void onClick(View v) {
        Tracker.onClick(v);
        ContactsActivity act = null;
        // When the context is not a ContactsActivity, the method returns before dismiss, so the
        // popup stays open.
        if (cxt != null && cxt instanceof ContactsActivity) {
            act = ContactsActivity.class.cast(cxt);
        }
        if (act == null) {
            return;
        }
        boolean doNext = true;
        if (v.getId() == R.id.lw_pop_item_contact_recover) {
            act.setOption(true);
        } else if (v.getId() == R.id.lw_pop_item_contact_merge) {
            act.setOption(false);
        } else if (v.getId() == R.id.lw_pop_item_contact_cancel) {
            doNext = false;
        }
        if (doNext) {
            // The option is set before the click is forwarded, so the activity acts on the user's
            // choice.
            act.onClick(prentBtnView);
        }
        syncPopupWindow.dismiss();
    }
}
