/*
 * Click handler that only closes the activity's payment confirmation popup, reporting no result,
 * unlike PayCancelClickListener, which also sends a payment error.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;

class DismissPayWindowListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    
    DismissPayWindowListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.popPayConfrimWindow.dismiss();
    }
}
