/*
 * Click handler for an authorization dialog's confirm button. It forwards the state code, message
 * and parameters fixed at construction to the activity's authorization callback, then cancels the
 * dialog.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.app.Dialog;
import android.view.View;

class AuthConfirmClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    final String stateCode;
    final String stateMessage;
    final String params;
    final Dialog dialog;
    
    AuthConfirmClickListener(MoudleWebActivity activity, 
        String stateCode, String stateMessage, String params, Dialog dialog) {

        this.activity = activity;
        this.stateCode = stateCode;
        this.stateMessage = stateMessage;
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // The callback runs before the dialog is cancelled, within the same click.
        activity.authoryCallback(stateCode, stateMessage, params);
        dialog.cancel();
    }
}
