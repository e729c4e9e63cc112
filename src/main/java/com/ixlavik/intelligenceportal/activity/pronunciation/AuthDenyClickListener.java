/*
 * Deny-button handler for the authorization dialog. It reports a refusal to the activity's
 * authorization callback with code "-1", a fixed message and empty parameters, then cancels the
 * dialog.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.app.Dialog;
import android.view.View;

class AuthDenyClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    final Dialog dialog;

    
    AuthDenyClickListener(MoudleWebActivity activity, Dialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        activity.authoryCallback("-1", "用户拒绝授权", "");
        dialog.cancel();
    }
}
