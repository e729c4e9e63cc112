/*
 * Cancel-button handler for popWxConfirmWindow. It reports payment error "00002" with an empty
 * message to the activity, then dismisses that popup.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;

class WxCancelClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    
    WxCancelClickListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.payError("00002", "");
        activity.popWxConfirmWindow.dismiss();
    }
}
