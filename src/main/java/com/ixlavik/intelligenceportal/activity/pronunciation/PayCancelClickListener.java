/*
 * Cancel-button handler for the payment confirmation popup. It reports payment error code "00003"
 * with an empty message to the activity, then dismisses the popup.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;

class PayCancelClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    
    PayCancelClickListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.payError("00003", "");
        activity.popPayConfrimWindow.dismiss();
    }
}
